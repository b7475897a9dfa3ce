/*
 * Builds a developer settings screen. onCreateView takes the shared BaseValues from MainActivity,
 * or builds a new one, and opens the app's private SharedPreferences. It then wires buttons that
 * flip the "testServer" flag, store a two-letter SIM country, clear the image loader's disk cache
 * and open a dialog of stored push messages. The push dialog draws its rows through the inner
 * CategoryListAdapter, and tapping a row closes the dialog and passes that entry's dbname to
 * MainActivity.openUrl. A callback registered in onCreate sends back presses to
 * MainActivity.handleBack.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.R;

import java.util.ArrayList;

public class DeveloperFragment extends Fragment {

	/**
	 * Set in onCreateView; showPushMessagesDialog reads its clearable-database helper, so the
	 * dialog can only work once the view has been created.
	 */
	BaseValues baseValues;

	/**
	 * Assigned in onCreateView and read by the click handlers, which therefore depend on the view
	 * having been created first.
	 */
	SharedPreferences preferences;

	public DeveloperFragment() {
		// Required empty public constructor
	}

	/**
	 * Reads push messages from the clearable SQLite store and shows them in a cancelable dialog
	 * with no title bar. Any exception along the way is printed and the dialog is simply not
	 * shown.
	 */
	public void showPushMessagesDialog() {
		try {

			TextView title = null;

			ArrayList<Category> pushMessages = new ArrayList<>();

			pushMessages = baseValues.db_sqlite_operations_clearables.readAllPushMessages();


			try {
				// Handles both a null result and an empty list by starting a new list holding one
				// fallback entry, so the dialog always has at least one row.
				if (pushMessages == null || pushMessages.size() == 0) {
					Category category = new Category();
					category.setName("Dummy - No push recieved yet.");
					category.setDbname("http://links.example/openurl/http://festivals.example/loopy/festivals.php?backstack=true&enableappcache=true&hidetoolbar=true&festival=New%20Year&superCat=Courses");
					pushMessages = new ArrayList<>();
					pushMessages.add(category);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}


			final Dialog dialog = new Dialog(getActivity());
			try {
				// Window features must be requested before setContentView below; Android rejects
				// them once content has been set.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.category_list);
			try {
				title = ((TextView) dialog.findViewById(R.id.category_list_title));
			} catch (Exception e) {
				e.printStackTrace();
			}

			ListView categoryList = dialog.findViewById(R.id.list3);

			// The row count is fixed at the list size at this moment. The 1 is passed as the
			// ArrayAdapter resource id, but getView inflates its own layout instead.
			categoryList.setAdapter(new CategoryListAdapter(getContext(), 1, pushMessages, pushMessages.size(), dialog));


			dialog.show();


		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			OnBackPressedCallback callback = new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					// Handle the back button event
					try {
						((MainActivity) getActivity()).handleBack();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			try {
				requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_developer, container, false);

		try {
			// Reuses the activity's shared BaseValues. If the cast fails or the field is null, a
			// new instance is built from only the activity.
			baseValues = ((MainActivity) getActivity()).baseValues;
			if (baseValues == null) {
				baseValues = new BaseValues(getActivity(), null, null);
			}
		} catch (Exception e) {
			baseValues = new BaseValues(getActivity(), null, null);
		}

		try {

			BaseValues.logAnalytics("Settings", "Developer Options loaded", "email- " + BaseValues.possibleEmail + " loginemail- " + BaseValues.user_email, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A private preferences file named after the package; the "testServer" and "simcountry101"
		// keys written below are stored here.
		preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		TextView testServerStatus = v.findViewById(R.id.test_server_status);
		TextView showID = v.findViewById(R.id.show_id);
		View testServerToggle = v.findViewById(R.id.toggle_test_server);

		// The label is changed only when the flag is set; otherwise the text from the layout stays
		// as it is.
		if (preferences.getBoolean("testServer", false)) {
			testServerStatus.setText("ON");
		}


		testServerToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The stored flag is read again on every click rather than cached, which keeps the
				// label and the preference in step; apply() writes to disk asynchronously.
				if (preferences.getBoolean("testServer", false)) {
					preferences.edit().putBoolean("testServer", false).apply();
					testServerStatus.setText("OFF");
				} else {
					preferences.edit().putBoolean("testServer", true).apply();
					testServerStatus.setText("ON");

				}

			}
		});

		TextView simCountryStatus = v.findViewById(R.id.sim_country_status);
		View simCountryToggle = v.findViewById(R.id.change_sim_country);
		simCountryStatus.setText(BaseValues.simcountry);
		simCountryToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final Dialog dialog = new Dialog(getActivity());
				dialog.setCancelable(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.edittext_and_done);

				final EditText editText = dialog.findViewById(R.id.editText);
				editText.setHint("Enter country code");
				CardView doneButton = dialog.findViewById(R.id.append_button);
				doneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Accepts only input of exactly two characters. For example, "in" is
							// saved, while "ind" or an empty field leaves the dialog open with
							// nothing stored.
							if (editText.getText() != null && !editText.getText().toString().isEmpty() && editText.getText().toString().length() == 2) {
								if (getActivity() != null) {
									preferences.edit().putString("simcountry101", editText.getText().toString()).apply();
									// Copies the value just written into the static
									// BaseValues.simcountry so other code sees the new code at
									// once; apply() has already updated the in-memory preferences,
									// so the "en" default is not hit here.
									BaseValues.simcountry = preferences.getString("simcountry101", "en");
									simCountryStatus.setText(BaseValues.simcountry);
									((MainActivity) getActivity()).showMessage("Sim country changed", false, null, "", "");
								}
								// Runs even when the fragment is detached, so the dialog still
								// closes although nothing was saved.
								dialog.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.show();
			}
		});
		try {
			// Wrapped in its own try so that a failure here does not stop the remaining setup
			// below.
			showID.setText(BaseValues.cookBkId);
		} catch (Exception e) {
			e.printStackTrace();
		}


		TextView installedDateView = v.findViewById(R.id.show_installed_date);
		View pressCountView = v.findViewById(R.id.press_count_button2);
		TextView clearCacheButton = v.findViewById(R.id.fullscreen_button);


		// The view with the fullscreen_button id clears only the ImageLoader disk cache.
		clearCacheButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
				ImageLoader.getInstance().clearDiskCache();}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


        try {
            // A failure to find or wire this button is caught so that onCreateView still returns
            // the view.
            TextView push_button = v.findViewById(R.id.push_button);
            push_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showPushMessagesDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }





		return v;
	}

	@Override
	public void onResume() {
		// Runs on every return to the screen: hides MainActivity's header and sub-header, sets the
		// title and expands the app bar without animation. super.onResume is called last, even
		// after a failure.
		try {
			((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
			((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);
			getActivity().setTitle("Developer options");
			try {
				((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		super.onResume();
	}

	/**
	 * Draws the push-message rows. getCount returns the count given at construction rather than
	 * the list size, so that count must not be larger than the list.
	 */
	public class CategoryListAdapter extends ArrayAdapter<Category> {


		final int count;
		ArrayList<Category> categories;
		Dialog dialog;


		public CategoryListAdapter(Context context, int textViewResourceId, ArrayList<Category> categories, int count, Dialog dialog) {
			super(context, textViewResourceId, categories);
			this.count = count;
			this.categories = categories;
			this.dialog = dialog;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated for every position and convertView is never reused. With a
			// null parent, the row's root layout parameters are not taken from the list.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View v = new View(getContext());
			v = inflater.inflate(R.layout.category_list_item, null);
			try {
				String catname = categories.get(position).getName();

				TextView cat_name_TV = v.findViewById(R.id.category_name);


				try {
					v.findViewById(R.id.new_category).setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				cat_name_TV.setText(catname);



				// Even positions (0, 2, 4 and so on) get a light grey background, which stripes
				// the list.
				if (position % 2 == 0) {
					v.setBackgroundColor(Color.parseColor("#f7f7f7"));
				}



				// Cancels the dialog first and then asks MainActivity to open the entry's dbname
				// through this fragment's NavController. Each step has its own catch, so a failed
				// cancel does not block the navigation.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}


						try {
							((MainActivity) getActivity()).openUrl(categories.get(position).getDbname(), "", false, NavHostFragment.findNavController(DeveloperFragment.this));
						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				});


			} catch (Exception e) {
				e.printStackTrace();
			}


			return v;
		}
	}


}
