/*
 * Shows the stored shopping list as one scrolling list, built from the entries that
 * CommentsDataSource returns. Each entry holds a recipe category, a url and two comma-separated
 * strings, one of ingredients and one of check flags. These are flattened into parallel row lists:
 * one title row per entry, followed by one row per ingredient. ShoppingListAdapter reads those
 * lists to draw rows and to handle checking, deleting and sharing. Each change is written to the
 * data source, and then populateList rebuilds the lists and sets a new adapter. When the list is
 * empty, a sample meal plan list can be seeded. Once other entries exist alongside a meal plan
 * entry, the sample is deleted.
 */
package com.garrivia.chickenfree.MainFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.Comment;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShoppingList extends Fragment {	
    /**
     * Assigned in onViewCreated. populateList sets a fresh adapter on it, so it must be assigned
     * before populateList first runs.
     */
    ListView listView;
	/**
	 * Number of flattened rows, returned by the adapter's getCount. For example, two entries with
	 * 3 and 2 ingredients give 2 titles plus 5 ingredients, so 7 rows.
	 */
	int itemCount = 0;
	/**
	 * Holds one entry per row. All rows of one entry share a value, and the value flips after each
	 * entry that parses without an exception.
	 */
	ArrayList<Boolean> shadedFlags = new ArrayList<Boolean>();
	/**
	 * Opened in onViewCreated, closed and replaced on each populateList run, and closed in
	 * onDestroy. The adapter's listeners read this field at click time, so they always use the
	 * current instance.
	 */
	private CommentsDataSource commentsDataSource;
	/**
	 * Entries as last read from the data source. Index i here matches index i in comments, checks,
	 * urls and categories.
	 */
	List<Comment> commentList;

	/**
	 * comments holds each entry's comma-separated ingredient string, and checks holds its matching
	 * comma-separated flags. Both are refilled with fresh arrays on every build.
	 */
	String[] comments;
	String[] checks;

	/**
	 * urls becomes each title row's rowData. categories becomes each title row's text, and it is
	 * also the key passed to the data source's update and delete calls.
	 */
	String[] urls;
	String[] categories;
	/**
	 * rowTypes, rowTexts, rowData and shadedFlags are parallel lists with one entry per list row.
	 * A "title" row holds the category in rowTexts and its url in rowData. A "timeText" row holds
	 * one ingredient in rowTexts and its check state in rowData, "1" for checked and "0" for not.
	 */
	ArrayList<String> rowTypes;
	ArrayList<String> rowTexts;
	ArrayList<String> rowData;

	
	/**
	 * Taken from MainActivity in onViewCreated. It is used only to report recipe and ingredient
	 * deletions through sendShoppingListData.
	 */
	BaseValues baseValues;
    /**
     * This is an instance field, not view state, so the screen analytics in onViewCreated fire
     * once per fragment instance even if the view is created again.
     */
    boolean analyticsLogged = false;

	/**
	 * Hidden in onViewCreated and made visible only by showEmptyHint.
	 */
	RelativeLayout emptyHintLayout = null;

	/**
	 * Counts title rows. It is reset and counted only in onViewCreated; populateList does not
	 * touch it.
	 */
	private int recipeCount = 0;
	/**
	 * Number of ingredient rows whose flag is "0", or that have no flag at all. The first title
	 * row displays it. Each builder resets it to 0 before counting, and row clicks move it by one
	 * in either direction.
	 */
	private int remainingCount = 0;
	/**
	 * onViewCreated sets this to false once it has offered the sample list on an empty first
	 * build. After that, populateList shows only the empty hint when the list becomes empty again.
	 * It stays true if the first build found rows, so populateList can offer the sample later.
	 */
	boolean seedEnabled = true;
    /**
     * Found in onCreateView, which runs before onViewCreated and before any row listener can fire.
     */
    private NavController navController;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Back presses go to MainActivity.handleBack. The callback is tied to this
			// fragment's lifecycle, so it is active only while the fragment is started.
			OnBackPressedCallback callback = new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					try {
						((MainActivity) getActivity()).handleBack();
					} catch (Exception ex) {
						ex.printStackTrace();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Reads the "lang" preference, defaulting to "en". For any other value it calls
			// MainActivity.setLocale before the layout is inflated; for "en" it changes nothing.
			String lang = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("lang", "en");
			Locale locale = new Locale(lang);
			if (!lang.equals("en")) {
				MainActivity.setLocale(getActivity(), locale);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		View rootView = inflater.inflate(R.layout.fragment_shopping_list,container, false);

        // Found here because onViewCreated may navigate right away to the tutorial, and the row
        // listeners navigate with it later.
        navController = NavHostFragment.findNavController(this);

		return rootView;
	}

	
	/**
	 * An inner class, so it reads the fragment's current row lists and counters directly. The
	 * array passed to the constructor does not decide the row count, because getCount returns
	 * itemCount instead.
	 */
	public class ShoppingListAdapter extends ArrayAdapter<String> {
		public ShoppingListAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public int getCount() {
			return itemCount;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row = null;
			try {
				if(rowTypes.get(position).equals("title")){
					
					// Only the title at position 0 uses the layout with the remaining counter and
					// the erase and share buttons. Every later title uses the plain header layout.
					if(position == 0){
						row = inflater.inflate(R.layout.shoppinglist_title,null);
						try {
							View shareButton = row.findViewById(R.id.disk);
							View eraseButton = row.findViewById(R.id.erase);

							TextView remainingText = row.findViewById(R.id.remaining);

							try {
								// Shows remainingCount as it was when this row was drawn. The
								// check handlers call notifyDataSetChanged so that the counter is
								// redrawn.
								remainingText.setText(String.format("%d", remainingCount));
							}catch (Exception e){
								e.printStackTrace();
							}

							try {
								// When nothing remains unchecked, the erase button is hidden for
								// this drawing of the row, including when every ingredient is
								// checked.
								if (remainingCount == 0) {
									eraseButton.setVisibility(View.INVISIBLE);
								}
							}catch (Exception e){
								e.printStackTrace();
							}

							// Non-premium users get an upgrade dialog that opens
							// OnBoardingMainActivity. Premium users get a confirmation, after
							// which every entry is deleted and the list is rebuilt.
							eraseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {

										if (!BaseValues.premium) {

											AlertDialog alertbox = new AlertDialog.Builder(getActivity())
													.setCancelable(true)
													.setTitle(R.string.premium_cta_dialog_2)
													.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface arg0, int arg1) {
															try {
																Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
																// The extra tells OnBoardingMainActivity which entry
																// point opened it.
																intent.putExtra("fromCardView", "fromCardView");
																getActivity().startActivity(intent);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													})
													.create();
											alertbox.show();


										} else {

											new AlertDialog.Builder(
													getActivity())
													.setTitle(getString(R.string.delete_list))
													.setMessage(getString(R.string.are_you_sure))
													.setPositiveButton(getString(R.string.delete_title),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog, int which) {
																	try

																	{

																		// The rebuild runs right after the delete, so the
																		// list is empty at once. It then goes through
																		// populateList's empty-list branch.
																		commentsDataSource.deleteAllShoppingList();
																		populateList();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	try {
																		BaseValues.logAnalytics("ShoppingList", "Shopping list delete all", "Language- "
																						+ BaseValues.selected_language
																						+ " Country- "
																						+ BaseValues.simcountry,
																				false);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}

																	try {

																		// This dialog cannot be cancelled. Its OK button
																		// triggers the activity's back press, which the
																		// callback registered in onCreate sends to
																		// MainActivity.handleBack.
																		new AlertDialog.Builder(getActivity()).setCancelable(false)
																				.setTitle(R.string.shoppinglist_deleted)
																				.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
																					@Override
																					public void onClick(DialogInterface dialog, int which) {
																						try {
																							getActivity().onBackPressed();
																						} catch (Exception e) {
																							e.printStackTrace();
																						}
																					}
																				}).create().show();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															})
													.setNegativeButton(getString(R.string.popup_back),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog, int which) {

																}
															}).show();
										}
									} catch (Exception e) {e.printStackTrace();}
								}
							});

							// Shares the whole list as plain text. Every title starts a new block
							// and restarts numbering at 1. For rows [title A, x, y, title B, z],
							// the text has "Recipe: A", then "1. x" and "2. y", then "Recipe: B"
							// and "1. z".
							shareButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										StringBuilder recipeItems = new StringBuilder();
										recipeItems.append("Shopping list: \n\r");
										int count = 1;

										// A row that throws is skipped and printed, and the rest
										// of the list is still added to the text.
										for(int i=0; i < rowTexts.size(); i++){
										    try {
										        if(rowTypes.get(i).equals("title")){
                                                    recipeItems.append("\n\r" + "Recipe: " + rowTexts.get(i)+"\n\r");
                                                    recipeItems.append("\n\r" + getString(R.string.ingredients));
                                                    count = 1;
                                                }else {
                                                    recipeItems.append("\n\r" + count + ". " + rowTexts.get(i));
                                                    count++;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                                getString(R.string.thesubject) + " " + getString(R.string.app_name));
                                        shareIntent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                recipeItems.toString() + "\n\n\r"
                                                        + getString(R.string.sharemessage) + " "
                                                        + getString(R.string.googleplayhelp)
                                                        + BaseValues.referalId);
                                        // The chooser lets the user pick the app that receives the
                                        // text.
                                        startActivity(Intent.createChooser(shareIntent, ""));

                                        try {
                                            BaseValues.logAnalytics("ShoppingList", "Shopping list share", "Language- "
                                                            + BaseValues.selected_language
                                                            + " Country- "
                                                            + BaseValues.simcountry,
                                                    false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

									} catch (Exception e){
										e.printStackTrace();
									}
								}
							});


						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Titles after the first carry no buttons or counter. They get only the
						// title text, the shading and the click listener below.
						row = inflater.inflate(R.layout.shoppinglist_header,null);
					}

					
					TextView title = row.findViewById(R.id.title);
					
					try {
						title.setText(rowTexts.get(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						// Rows of every other recipe get the old_solid5 background, driven by
						// shadedFlags.
						if (shadedFlags.get(position)) {
							title.setBackgroundColor(getResources().getColor(R.color.old_solid5));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


					// Tapping a title opens an options dialog to share, delete or view that
					// recipe. The check below skips titles that contain the meal plan marker in
					// brackets.
					title.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								if (rowTexts.get(position) != null) {
									// meal plan entries have no options dialog
									if (!rowTexts.get(position).contains("("+getString(R.string.source_mealplan)+")")) {
										final Dialog mDialog = new Dialog(getActivity());
										mDialog.setCancelable(true);
										mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										mDialog.setContentView(R.layout.jdelete_option);

										try {
											BaseValues.logAnalytics("ShoppingList","Shopping list options","Language- "+BaseValues.selected_language +" Country- "+BaseValues.simcountry, false);
										} catch (Exception e) {
											e.printStackTrace();
										}

										// The dialog is shown first; its buttons are then looked
										// up and wired from the layout set above.
										mDialog.show();

										TextView share = mDialog.findViewById(R.id.share);
										TextView delete = mDialog.findViewById(R.id.delete);
										TextView view = mDialog.findViewById(R.id.view);
										TextView recipeName = mDialog.findViewById(R.id.comment_txt);

										recipeName.setText(rowTexts.get(position));

										// The entry named other_ing_name has no recipe behind it,
										// so its view option is removed.
										if(rowTexts.get(position) != null){
											if(rowTexts.get(position).equals(getString(R.string.other_ing_name))){
												view.setVisibility(View.GONE);
											}
										}

										// Shares only this recipe. It numbers the ingredient rows
										// after the title and stops at the next title or at the
										// end. For a title at 3, ingredients at 4 and 5 and a
										// title at 6, the text gets "1." and "2." lines.
										share.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {

												try {
													StringBuilder recipeItems = new StringBuilder();
													String name = rowTexts.get(position);
													recipeItems.append("\n\r" + "Recipe: " + name+"\n\r");
                                                    recipeItems.append("\n\r" + getString(R.string.ingredients));
                                                    int count = 1;
													for(int i=position+1; i < rowTypes.size(); i++){
														if(rowTypes.get(i).equals("timeText")){
															recipeItems.append("\n\r" + count + ". " + rowTexts.get(i));
															count++;
														}
														else
															break;
													}
													Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
													shareIntent.setType("text/plain");
													shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.thesubject) + " " + getString(R.string.app_name));
													shareIntent.putExtra(Intent.EXTRA_TEXT,
															recipeItems.toString() + "\n\n\r" + getString(R.string.sharemessage) + " " + getString(R.string.googleplayhelp) + BaseValues.referalId + "  #thecookbk");
													startActivity(Intent.createChooser(shareIntent, ""));
													// The options dialog is closed once the chooser has
													// been started.
													mDialog.cancel();

                                                    try {
                                                        BaseValues.logAnalytics("ShoppingList", "Shopping list share", "Language- "+ BaseValues.selected_language
                                                                        + " Country- " + BaseValues.simcountry,
                                                                false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});

										// Asks for confirmation, then removes every stored entry
										// for this title's category. It reports the removal with
										// the title's url and the value "1", and then rebuilds the
										// list.
										delete.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {

												new AlertDialog.Builder(
														getActivity())
														.setTitle(getString(R.string.delete_list))
														.setMessage(getString(R.string.are_you_sure))
														.setPositiveButton(getString(R.string.delete_title),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog, int which) {
																		try {
																			// The category at the captured position is read
																			// before populateList at the end of this handler
																			// replaces rowTexts.
																			commentsDataSource.deleteAllComments(rowTexts.get(position));
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		try {

                                                                            // rowData at a title position holds the entry's url,
                                                                            // as populateList stores it.
                                                                            baseValues.sendShoppingListData(getContext(),rowData.get(position), "1", false);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		populateList();
																		try {
                                                                            BaseValues.logAnalytics("ShoppingList", "Shopping list delete recipe", "Language- "
                                                                                            + BaseValues.selected_language
                                                                                            + " Country- "
                                                                                            + BaseValues.simcountry,
                                                                                    false);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																})
														.setNegativeButton(getString(R.string.popup_back),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog, int which) {

																	}
																}).show();
														// The options dialog closes as soon as the
														// confirmation appears, and the confirmation runs on
														// its own.
														mDialog.cancel();
														
													}
												});

											// Opens the recipe. The Recipe carries the title's url
											// as short code and its text as name. When
											// BaseValues.newTransition is set, the recipe opens
											// through the navigation graph with fades. Otherwise a
											// RecipeFragment replaces mainFragment with a slide
											// and is added to the back stack under the recipe
											// name.
											view.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													try {
														mDialog.cancel();
														if(BaseValues.newTransition){
															Bundle arguments = new Bundle();
															Recipe recipe = new Recipe();
															recipe.setShortCode(rowData.get(position));
															recipe.setRecipeName(rowTexts.get(position));
															arguments.putSerializable("recipe", recipe);
                                                            NavOptions.Builder b = new NavOptions.Builder();
                                                            b.setEnterAnim(android.R.anim.fade_in);
                                                            b.setExitAnim(android.R.anim.fade_out);
                                                            navController.navigate(R.id.recipeFragment,arguments, b.build());
														}else {
															FragmentTransaction transaction = getActivity().getSupportFragmentManager()
																	.beginTransaction();
															final RecipeFragment recipeFragment = new RecipeFragment();
															try {
																transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
															} catch (Exception e) {
																e.printStackTrace();
															}
															Bundle arguments = new Bundle();
															Recipe recipe = new Recipe();
															recipe.setShortCode(rowData.get(position));
															recipe.setRecipeName(rowTexts.get(position));
															arguments.putSerializable("recipe", recipe);
															recipeFragment.setArguments(arguments);

															// The up arrow is shown only when the activity has
															// an action bar.
															if (((MainActivity) getActivity()).getSupportActionBar() != null) {
																((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
															}

															try {
																BaseValues.logAnalytics("ShoppingList", "Shopping list view recipe", "Language- "+ BaseValues.selected_language
                                                                                + " Country- " + BaseValues.simcountry,
																		false);
															} catch (Exception e) {
																e.printStackTrace();
															}
															transaction.replace(R.id.mainFragment, recipeFragment);
															// The back stack entry is named after the recipe, so
															// popping returns to this list.
															transaction.addToBackStack(rowTexts.get(position));
															transaction.commit();
															Log.e("fragmenttransaction",
																	"fragmenttransaction");
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							
						}
					});	
					
				}else{
					// Ingredient rows show the text with a strike-through when checked. A tap
					// toggles the check and a long press deletes the ingredient.
					row = inflater.inflate(R.layout.shoppinglist_child, null);
					final TextView ingredientText = row.findViewById(R.id.timeText);
					ingredientText.setText(rowTexts.get(position));
					// The tag records the state the click handler reads: "1" for unchecked and "2"
					// for checked. A freshly inflated row has no tag, so it starts at "1" and
					// becomes "2" when rowData says "1".
					if (ingredientText.getTag() == null){
						ingredientText.setTag("1");
					}
					if (rowData.get(position).equals("1")){
						ingredientText.setPaintFlags(ingredientText.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						ingredientText.setTag("2");		
					}
					
					try {
						if (shadedFlags.get(position)) {

							ingredientText.setBackgroundColor(getResources().getColor(R.color.old_solid5));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// After confirmation, finds the owning title, deletes this ingredient from
					// that category, reports it with the title's url, and rebuilds.
					row.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							try {
								new AlertDialog.Builder(getActivity())
										.setTitle(getString(R.string.delete_list)).setCancelable(true)
										.setMessage((getString(R.string.confirm_ingredient)))
										.setPositiveButton(
												getString(R.string.delete_title),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														try {
																    // walk back to the recipe title of this ingredient
																    int titleIndex = position - 1;
                                                                    while (true) {
                                                                        if (rowTypes.get(titleIndex).equals("title")) {
                                                                            break;
                                                                        }
                                                                        titleIndex--;
                                                                    }
                                                                    // The category comes from the title row and the
                                                                    // ingredient text from this row. Both are read
                                                                    // before populateList replaces the lists.
                                                                    commentsDataSource.deleteComment(rowTexts.get(titleIndex),
                                                                            rowTexts.get(position));

                                                            try {
                                                                    // The report uses the title's url from rowData, not
                                                                    // this row's check flag.
                                                                    baseValues.sendShoppingListData(getContext(),rowData.get(titleIndex),
                                                                            rowTexts.get(position), false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                    populateList();

														try {
                                                            BaseValues.logAnalytics("ShoppingList", "Shopping list delete ingredient", "Language- "
                                                                            + BaseValues.selected_language
                                                                            + " Country- "
                                                                            + BaseValues.simcountry,
                                                                    false);
														} catch (Exception e) {
															e.printStackTrace();
														}

														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}).setNegativeButton(
										getString(R.string.popup_back),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {

											}
										}).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returning true consumes the long press, so the row's click listener
							// does not also toggle the check.
							return true;
						}
					});

					// Toggles this ingredient's check. The tag picks the direction, and the new
					// state is written to the view, to the data source through UpdateComment and
					// to rowData.
					row.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
								if (ingredientText.getTag().toString().equals("1")) {
									try {
                                        // Walks back to the owning title. Titles are always added
                                        // before their ingredients, so titleIndex reaches one before
                                        // dropping below 0.
                                        int titleIndex = position - 1;
                                        while (true) {
                                            if (rowTypes.get(titleIndex).equals("title")) {
                                                break;
                                            }
                                            titleIndex--;
                                        }



                                        // Strikes the text through at once. The tag becomes "2" so
                                        // that the next tap unchecks.
                                        ingredientText.setPaintFlags(ingredientText.getPaintFlags()
                                                | Paint.STRIKE_THRU_TEXT_FLAG);
                                        ingredientText.setTag("2");
                                        // The data source is keyed by the owning title's category
                                        // and this ingredient's text, and "1" marks it checked.
                                        commentsDataSource.UpdateComment(rowTexts.get(titleIndex),
                                                rowTexts.get(position), "1");
                                        try {

                                            // Updating rowData keeps later redraws in step.
                                            // Counting down and then notifying redraws the first
                                            // title's counter, for example from 3 remaining to 2.
                                            rowData.set(position, "1");
                                            remainingCount--;
                                            ShoppingListAdapter.this.notifyDataSetChanged();
                                        }catch (Exception e){e.printStackTrace();}

									try {
                                        BaseValues.logAnalytics("ShoppingList", "Shopping list check ingredient", "Language- "
                                                        + BaseValues.selected_language
                                                        + " Country- " + BaseValues.simcountry,
                                                false);
									} catch (Exception e) {
										e.printStackTrace();
									}

                                    } catch (Exception e) {
										e.printStackTrace();
									}
								} else {
                                            // Same title walk as in the check path. Titles come
                                            // before their ingredients, so the walk stops on one.
                                            int titleIndex = position - 1;
                                            while (true) {
                                                if (rowTypes.get(titleIndex).equals("title")) {
                                                    break;
                                                }
                                                titleIndex--;
                                            }

                                        // Masks out only the strike-through bit and leaves the
                                        // other paint flags as they were.
                                        ingredientText.setPaintFlags(ingredientText.getPaintFlags()
                                                & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                        ingredientText.setTag("1");
                                        // "0" marks the ingredient unchecked again under the same
                                        // category and text key.
                                        commentsDataSource.UpdateComment(rowTexts.get(titleIndex),
                                                rowTexts.get(position), "0");
                                        try {

                                            rowData.set(position, "0");
                                            // Counts the ingredient as remaining again and
                                            // redraws, for example from 2 remaining back to 3.
                                            remainingCount++;
                                            ShoppingListAdapter.this.notifyDataSetChanged();
                                        }catch (Exception e){e.printStackTrace();}

									try {
                                        BaseValues.logAnalytics("ShoppingList", "Shopping list un-check ingredient", "Language- "
                                                        + BaseValues.selected_language
                                                        + " Country- " + BaseValues.simcountry,
                                                false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
						}
					});			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return row;
		}
	}


	/**
	 * Rebuilds all row state from the data source and installs a new adapter. It is called after
	 * every delete, after seeding, and by itself when the sample list is removed. It repeats
	 * onViewCreated's building steps but leaves out the scroll listener, the analytics and the
	 * tutorial.
	 */
	void populateList(){
		try {
			// Fresh arrays and lists are made for each build, so no row from the previous build
			// carries over.
			comments = new String[1000];
			checks = new String[1000];
			urls = new String[1000];
			categories = new String[1000];

			rowTypes = new ArrayList<String>();
			rowTexts = new ArrayList<String>();
			shadedFlags = new ArrayList<Boolean>();
			rowData = new ArrayList<String>();


            // The source of the previous build is closed before it is replaced.
            commentsDataSource.close();
            // A new source is opened before reading, and it becomes the one that later handlers
            // and onDestroy use.
            commentsDataSource = new CommentsDataSource(getActivity());
            commentsDataSource.open();
            commentList = commentsDataSource.getAllComments();
			for (int i = 0; i < commentList.size(); i++) {
				comments[i] = commentList.get(i).getComment();
				categories[i] = commentList.get(i).getCat();
				urls[i] = commentList.get(i).geturl();
				checks[i] = commentList.get(i).getCheck();
			}
			
			try {
				getActivity().setTitle(getString(R.string.shoppinglist_title));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only remainingCount is reset; recipeCount keeps the value from onViewCreated.
			remainingCount = 0;


            // shaded alternates the row shading per recipe; hasMealPlanEntry marks meal plan
            // entries (the sample among them), hasOtherEntry marks any other entry
            boolean shaded = false;
            boolean hasMealPlanEntry = false;
            boolean hasOtherEntry = false;

            // For each entry, one title row is added, then one row per ingredient. All rows of the
            // entry share its shading value.
            for (int i = 0; i < commentList.size(); i++) {
				try {
					rowTypes.add("title");
					rowTexts.add(categories[i]);
	                shadedFlags.add(shaded);
	                rowData.add(urls[i]);
	                // An entry counts as meal plan when its category contains the source_mealplan
	                // string in brackets, as the seeded sample's category does.
	                if (categories[i].contains("("+getString(R.string.source_mealplan)+")")){
	                    hasMealPlanEntry = true;
	                }else {
	                    hasOtherEntry = true;
	                }
					// Ingredients and flags are matched by index after splitting on commas. For
					// "a,b" with "1,0", row a gets "1" and row b gets "0", which adds 1 to
					// remainingCount.
					String[] vals = comments[i].split(",");
					String[] chks = checks[i].split(",");
					for (int k = 0; k < vals.length; k++) {
						rowTypes.add("timeText");
						rowTexts.add(vals[k]);
	                    shadedFlags.add(shaded);

						// An ingredient with no matching check value gets "0" here and counts as
						// remaining. The index error is caught so the rest of the entry still loads.
						try {
							rowData.add(chks[k]);
							if (chks[k].equals("0")){
								remainingCount++;
							}
						} catch (Exception e) {
							e.printStackTrace();
							rowData.add("0");
							remainingCount++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				shaded = !shaded;
			}

            // Counted before the branches below, which decide between the empty hint, the sample
            // offer and removing the sample.
            itemCount = rowTypes.size();

            if (itemCount == 0) {

                showEmptyHint("shoppinglist");

                // The sample dialog is offered only while seedEnabled is still true, that is, when
                // onViewCreated did not already offer it.
                if (seedEnabled) {

                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.sample_list))
                            .setCancelable(false)
                            .setMessage(getString(R.string.sample_list_descr))
                            .setIcon(R.drawable.seed)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                            // Checked again inside the click because the dialog
                                            // may be answered later.
                                            if (seedEnabled) {
                                                try {
                                                    // Seeds five ingredients under one meal plan
                                                    // category and marks three of them "1" with
                                                    // UpdateComment. The rebuild then shows the sample
                                                    // entry.
                                                    commentsDataSource.createComment("1 1/2 cups bananas mashed ripe", "Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));
                                                    commentsDataSource
                                                            .createComment(
                                                                    "2 teaspoons lemon juice",
                                                                    "Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));

                                                    commentsDataSource.UpdateComment(("Banana Cake ("+getString(R.string.source_mealplan)+")"),"2 teaspoons lemon juice","1");

                                                    commentsDataSource.createComment("3 cups flour", "Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));


                                                    commentsDataSource.UpdateComment(("Banana Cake ("+getString(R.string.source_mealplan)+")"),"3 cups flour","1");


                                                    commentsDataSource
                                                            .createComment(
                                                                    "1/2 teaspoons baking soda",
                                                                    "Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));
                                                    commentsDataSource
                                                            .createComment(
                                                                    "1/4 teaspoon salt",
                                                                    "Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));

                                                    commentsDataSource.UpdateComment(("Banana Cake ("+getString(R.string.source_mealplan)+")"),"1/4 teaspoon salt","1");


                                                    // Rebuilds so that the seeded rows replace the empty
                                                    // state.
                                                    populateList();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }).show();
                }


            } else if(hasMealPlanEntry && hasOtherEntry){

                // the sample list is dropped once real entries exist
                try {
                    // The sample category is deleted by its exact name, and the list is rebuilt
                    // without it.
                    commentsDataSource.deleteAllComments("Banana Cake (" + getString(R.string.source_mealplan) + ")");
                    populateList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			else if (!hasOtherEntry && hasMealPlanEntry)
            {
                // When only meal plan entries exist, the hint is shown while their rows still
                // appear in the list.
                showEmptyHint("shoppinglist");
            }


            // Counted again after any nested rebuild above, before the adapter is installed.
            itemCount = rowTypes.size();
            listView.setAdapter(new ShoppingListAdapter(getActivity(), 1,
                    comments));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void onDestroy() {
		try {
			commentsDataSource.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		try {
			// Hidden from the start; showEmptyHint is the only place that makes it visible.
			emptyHintLayout = view
					.findViewById(R.id.myPatchHintView);
			emptyHintLayout.setVisibility(View.GONE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
		try {
			// If the activity is not MainActivity, the exception is printed and baseValues stays
			// null.
			baseValues = ((MainActivity) getActivity()).baseValues;
		}catch (Exception e){
			e.printStackTrace();
		}

		comments = new String[1000];
		checks = new String[1000];
		urls = new String[1000];
		categories = new String[1000];

		// Builds the rows the same way populateList does, and also resets recipeCount.
		// listView is assigned below and must exist before populateList runs.
		rowTypes = new ArrayList<String>();
		rowTexts = new ArrayList<String>();
		shadedFlags = new ArrayList<Boolean>();
		rowData = new ArrayList<String>();
		// The first source instance is opened here. populateList later closes and replaces it.
		commentsDataSource = new CommentsDataSource(getActivity());
		commentsDataSource.open();
		commentList = commentsDataSource.getAllComments();

		for (int i = 0; i < commentList.size(); i++) {
			comments[i] = commentList.get(i).getComment();
			categories[i] = commentList.get(i).getCat();
			urls[i] = commentList.get(i).geturl();
			checks[i] = commentList.get(i).getCheck();
		}

		try {
			getActivity().setTitle(getString(R.string.shoppinglist_title));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both counters start from zero for this view. recipeCount goes up once per title row.
		recipeCount = 0;
		remainingCount = 0;

		boolean shaded = false;
		boolean hasMealPlanEntry = false;
		boolean hasOtherEntry = false;

		// Same flattening as in populateList: one title row per entry, then its ingredients, with
		// the shading flipped per entry.
		for (int i = 0; i < commentList.size(); i++) {
			try {
				rowTypes.add("title");
	            recipeCount++;
				rowTexts.add(categories[i]);
	            shadedFlags.add(shaded);
				rowData.add(urls[i]);
				if (categories[i].contains("("+getString(R.string.source_mealplan)+")")){
					hasMealPlanEntry = true;
				}else {
					hasOtherEntry = true;
				}
				String[] vals = comments[i].split(",");
				String[] chks = checks[i].split(",");
				for (int k = 0; k < vals.length; k++) {
					rowTypes.add("timeText");
					rowTexts.add(vals[k]);
	                shadedFlags.add(shaded);
					try {
						rowData.add(chks[k]);

						if (chks[k].equals("0")){
							remainingCount++;
						}
					} catch (Exception e) {
					    e.printStackTrace();
						rowData.add("0");
						remainingCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			shaded = !shaded;
		}

		itemCount = rowTypes.size();
		// Looked up only after the rows are built, and set before the adapter and before any
		// populateList call below.
		listView = view.findViewById(R.id.list);
		try {
			// Scroll direction comes from comparing the first visible row with the last one seen.
			// Moving down calls setBarsHidden(true, false, true) and moving up calls
			// setBarsHidden(false, false, true); no change leaves the bars alone.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					// Starts at 0, so the first scroll event with a first visible row above 0
					// counts as moving down.
					private int lastFirstVisibleItem;

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {

						try {
							if (lastFirstVisibleItem < firstVisibleItem) {
								Log.d("aefawfaw", "scrolling down ");
								try {
									((MainActivity) getActivity()).setBarsHidden(true,
											false, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (lastFirstVisibleItem > firstVisibleItem) {
								Log.d("aefawfaw", "scrolling up ");
								try {
									((MainActivity) getActivity()).setBarsHidden(false,
											false, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							
							// Stored after the comparison, so each event is compared with the one
							// before it.
							lastFirstVisibleItem = firstVisibleItem;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter reads rowTypes, rowTexts, rowData, shadedFlags and itemCount, which are all
		// set above.
		listView.setAdapter(new ShoppingListAdapter(getActivity(), 1,
				comments));

		// Logs the item count and the screen view only the first time this instance creates its
		// view.
		if(!analyticsLogged) {
            try {
                BaseValues.logAnalytics("ShoppingList", "Language- " + BaseValues.selected_language, "number of items= " + itemCount, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((MainActivity) getActivity()).logScreen("shopping list");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

		analyticsLogged = true;

        // the walkthrough is shown once, on the first visit
        if(!getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("shoppingtutorial", false)){
            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("shoppingtutorial", true).apply();

            try {
                // Popping first means that backing out of the tutorial does not return to this
                // list.
                navController.popBackStack();
            }catch (Exception e){e.printStackTrace();}

            Bundle arguments = new Bundle();
            arguments.putString("url", "http://recipes.example/stories/shoppinglist-walkthrough");
            arguments.putString("title", "Shopping tutorial");
            NavOptions.Builder b = new NavOptions.Builder();
            b.setEnterAnim(android.R.anim.fade_in);
            b.setExitAnim(android.R.anim.fade_out);
            navController.navigate(R.id.webViewFragment, arguments, b.build());


            // The return stops onViewCreated here, so seedEnabled stays true and the sample offer
            // is left to a later visit.
            return;
        }

		// On an empty first build, seedEnabled is turned off before the sample is offered, so a
		// later populateList on an empty list shows only the hint.
		if(itemCount == 0) {
            seedEnabled = false;


            showEmptyHint("shoppinglist");
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.sample_list)).setCancelable(false)
					.setMessage(getString(R.string.sample_list_descr))
					.setIcon(R.drawable.seed)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {

										try {
											// Seeds the same five-ingredient sample as
											// populateList, with three ingredients marked "1", and
											// then rebuilds through populateList.
											commentsDataSource.createComment("1 1/2 cups bananas mashed ripe", "Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));
											commentsDataSource
													.createComment(
															"2 teaspoons lemon juice",
															"Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));

											commentsDataSource.UpdateComment(("Banana Cake ("+getString(R.string.source_mealplan)+")"),"2 teaspoons lemon juice","1");

											commentsDataSource.createComment("3 cups flour", "Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));


											commentsDataSource.UpdateComment(("Banana Cake ("+getString(R.string.source_mealplan)+")"),"3 cups flour","1");


											commentsDataSource
													.createComment(
															"1/2 teaspoons baking soda",
															"Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));
											commentsDataSource
													.createComment(
															"1/4 teaspoon salt",
															"Banana Cake" + " (" + getString(R.string.source_mealplan) + ")", getString(R.string.source_mealplan));

											commentsDataSource.UpdateComment(("Banana Cake ("+getString(R.string.source_mealplan)+")"),"1/4 teaspoon salt","1");


											populateList();
										} catch (Exception e) {
											e.printStackTrace();
										}
								}
							}).show();
				}


			else if(hasMealPlanEntry && hasOtherEntry){

				try {
					// As in populateList, the sample category is deleted and the list rebuilt once
					// other entries exist beside a meal plan entry.
					commentsDataSource.deleteAllComments("Banana Cake (" + getString(R.string.source_mealplan) + ")");
					populateList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (!hasOtherEntry && hasMealPlanEntry)
			{
				showEmptyHint("shoppinglist");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the "shoppinglist" type is handled; any other value does nothing. For "en", the hint
	 * text and its button listener are set; for other languages the layout's own text stays and no
	 * listener is added here. In both cases the hint is then made visible and logged.
	 */
	public void showEmptyHint(String type) {
		try {
			switch (type) {
			case "shoppinglist":
				if(BaseValues.selected_language.equals("en")) {
					((TextView) emptyHintLayout.findViewById(R.id.myPatchHint)).setText(R.string.myPatchHint2);
					emptyHintLayout.findViewById(R.id.myPatchHint_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {


						    try {
                                // With newTransition set, the tutorial opens through the
                                // navigation graph. If that throws, the handler returns without
                                // trying the fragment path below.
                                if(BaseValues.newTransition){
                                    Bundle arguments = new Bundle();
                                    arguments.putString("url", "http://recipes.example/stories/shoppinglist-walkthrough");
                                    arguments.putString("title", "Shopping tutorial");
                                    NavOptions.Builder b = new NavOptions.Builder();
                                    b.setEnterAnim(android.R.anim.fade_in);
                                    b.setExitAnim(android.R.anim.fade_out);
                                    navController.navigate(R.id.webViewFragment, arguments, b.build());
                                    return;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                return;
                            }


							// Fragment path: a WebViewFragment gets the tutorial arguments and
							// MainActivity.replaceFragment puts it in place under the tag
							// "Tutorial".
							try {
								WebViewFragment webViewFragment = new WebViewFragment();

								Bundle arguments = new Bundle();
								arguments.putString("url", "http://recipes.example/stories/shoppinglist-walkthrough");
								webViewFragment.setArguments(arguments);
								arguments.putBoolean("params", false);
								arguments.putString("title", "Tutorial");
								MainActivity.replaceFragment(webViewFragment, "Tutorial", getActivity()
										.getSupportFragmentManager(), false);
								try {
									BaseValues.logAnalytics("Tutorials", "Mealplan tutorials webview opened",
											BaseValues.selected_language, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				emptyHintLayout.setVisibility(View.VISIBLE);

				try {
					BaseValues.logAnalytics("Tutorials", "ShoppingList empty hint shown",
							BaseValues.selected_language, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {

	    try {
	        Log.e("onResume","shoppinglistfragment");
        }catch (Exception e){e.printStackTrace();}

		try {
			((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);
			((MainActivity) getActivity()).subHeaderLayout.setVisibility(View.GONE);

			getActivity().setTitle(
					getString(R.string.shoppinglist_title));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			((MainActivity) getActivity()).setBarsHidden(false, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}
}
