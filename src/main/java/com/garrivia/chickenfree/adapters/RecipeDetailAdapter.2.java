package com.garrivia.chickenfree.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Each row of the detail screen is keyed by a string in ingredientNames, and the key picks the
 * layout and holder. Because the view type equals the position, a holder is built for one position
 * and reused only at that position.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * LITERAL makes the quote match as plain text rather than as regex syntax.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'",
            Pattern.LITERAL);
    /**
     * These row keys must equal the entries in ingredientNames exactly, case included. A key that
     * matches none of them makes onCreateViewHolder return null.
     */
    private static final String IMG = "mainImg";
    private static final String VIDEO = "mainVideo";
    private static final String IMG_UPLOAD = "imageUploads";
    private static final String TITLE = "ingredientsTitle";
    private static final String INGREDIENT = "ingredients";
    private static final String DIRECTIONS = "directions";
    private static final String DIRECTION_TITLE = "directionsTitle";
    private static final String ACTION_ROW = "optionsStartCooking";
    private static final String MEAL_PLAN = "optionsMealPlan";
    private static final String ACTION_SHARE = "share";
    private static final String INFO = "info";
    private static final String CALORIE = "calorie";
    private static final String RELATED_TITLE = "RelatedTitle";
    private static final String RELATED = "related";
    private static final String EXPLORE = "explore";
    private static final String COMMENTS = "comments";
    private static final String FLYER = "nativead";
    private static final String NATIVE_AD = "nativeAdmobAd";
    private static final String DMCA = "dmca";
    /**
     * Both positions are recorded when the comments or info holder is created, not when it is
     * bound. They keep their last value until another holder of that kind is created.
     */
    int commentsPosition;
    int attributesPosition;
    final Recipe recipe;
    final ArrayList<String> ingredientNames;
    final View rootView;
    /**
     * This is null until a NATIVE_AD holder has been created, because only onCreateViewHolder
     * assigns it.
     */
    private Integer adPosition;
    Context context;
    UnifiedNativeAd nativeAd;

    /**
     * Sends the PDF that savePdf wrote to the system print dialog. The job is named after the app
     * name and fileName. Below API 23 nothing happens.
     */
    @TargetApi(19)
    public void printPdf(final Context context, final String fileName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                printManager.print(context.getString(R.string.app_name2) + " " + fileName, new PrintDocumentAdapter() {

                    @Override
                    public void onLayout(PrintAttributes oldAttributes,
                                         PrintAttributes newAttributes,
                                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                                         Bundle metadata) {

                        // If the framework cancels during layout, it must be told with
                        // onLayoutCancelled and not get a finished layout.
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                            return;
                        }
                        // No page count is set, so the print framework treats the page count as
                        // unknown.
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                        // Passing true reports that the content changed, so the framework goes on
                        // to call onWrite.
                        callback.onLayoutFinished(info, true);
                    }

                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                        CancellationSignal cancellationSignal,
                                        WriteResultCallback callback) {

                        InputStream input = null;
                        OutputStream output = null;

                        try {
                            // This must resolve to the same path that savePdf writes to: the app's
                            // external Downloads directory plus fileName and ".pdf".
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(destination.getFileDescriptor());

                            byte[] buf = new byte[1024];
                            int bytesRead;

                            // read returns -1 at end of stream, so the loop stops there. A read of
                            // 0 bytes would also end the copy.
                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }

                            // The whole file is copied whatever pages were requested, so every
                            // page is reported as written.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (FileNotFoundException ee) {
                        } catch (Exception ee) {
                        } finally {
                            // The finally block closes both streams on success and on every
                            // failure path. Closing the output releases the print destination
                            // descriptor.
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fades the view from full to 25% opacity over 200 ms and then fires its click listener.
     * Without fillAfter, the view goes back to full opacity once the animation ends.
     */
    void fadeOutAndClick(final View view) {
        try {
            AlphaAnimation animation1 = new AlphaAnimation(1f, .25f);
            animation1.setDuration(200);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // callOnClick only runs an attached listener, so a view with none just
                        // fades.
                        view.callOnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            view.startAnimation(animation1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the fetched ad and redraws the ad row so it can show the ad.
     */
    public void setNativeAd(UnifiedNativeAd adFetched1) {

        try {
            this.nativeAd = adFetched1;
            // If no ad row has been created yet, adPosition is null and unboxing it throws. The
            // catch then swallows that, so the ad is kept but no row is refreshed.
            notifyItemChanged(adPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a finished PDF. The analytics call sits in its own try so that a logging failure
     * cannot stop the user message or the save.
     */
    public void onPdfGenerated(String generatedFileName) {
        try {
            BaseValues.logAnalytics("Improvements", generatedFileName + " pdf generated", recipe.getRecipeName(), false);

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // On API 23 and up, the user is told the file is in Downloads and SavePdfTask is
            // started. Older versions only get a hint to tap the PDF to print it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Snackbar.make(rootView, this.context
                                .getString(R.string.pdf_generated_to_downloads),
                        Snackbar.LENGTH_SHORT).show();
                new SavePdfTask(generatedFileName).execute();

            } else {
                Snackbar.make(rootView, this.context
                                .getString(R.string.click_pdf_to_print),
                        Snackbar.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Writes the document to the app's external Downloads directory as fileName plus ".pdf". This
     * is the same file printPdf reads. The result is true only on API 23 and up, and only when
     * both the write and the close complete.
     */
    public boolean savePdf(String fileName, PdfDocument document) {
        boolean success = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("RecipeRecyclerAdapter", "saving to disc");
                File file;
                // getExternalFilesDir is app-specific storage, so no storage permission is
                // requested here.
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
                // write the document content
                document.writeTo(new FileOutputStream(file));

                // close the document
                document.close();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    // Every position is its own view type, so onCreateViewHolder can look the row key up by it
    @Override
    public int getItemViewType(int position) {
        // The consequence is that RecyclerView keeps a separate recycled pool for each position. A
        // row never reuses another row's holder, even when both rows share a layout.
        return position;
    }

    /**
     * viewType is a position, so the key comes straight from ingredientNames. Any key without a
     * case below yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // A switch on a String throws NullPointerException when the key is null, so every entry in
        // ingredientNames must be non-null.
        switch (ingredientNames.get(viewType)) {
            case IMG:
                View imageLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recipe_detail_img_layout, parent, false);
                holder = new MainImageViewHolder(imageLayout);
                break;

            case ACTION_SHARE:
                View buttonLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_btn_replacements, parent, false);
                holder = new ButtonRowViewHolder(buttonLayout);
                break;
            case DMCA:
                View dmcaLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_dmca, parent, false);
                holder = new DmcaViewHolder(dmcaLayout);
                break;

            case VIDEO:
                View videoLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_layout, parent, false);
                holder = new VideoViewHolder(videoLayout);
                break;

            case IMG_UPLOAD:
                View imgUploadLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.image_uploads_list, parent, false);
                holder = new ImageUploadsViewHolder(imgUploadLayout);
                break;
            case MEAL_PLAN:
                View actionsLineLayout_meal_plan = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_actions_line, parent, false);
                holder = new ActionsHolder(actionsLineLayout_meal_plan);
                break;
            case ACTION_ROW:
                View actionsLineLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.action_layout, parent, false);
                holder = new StartCookingViewHolder(actionsLineLayout);
                break;
            case TITLE:
                View titleLayout = LayoutInflater.from(parent.getContext())
                        .inflate(2131558626, parent, false);
                holder = new IngredientsTitleViewHolder(titleLayout);
                break;
            case INGREDIENT:
                View ingredientLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_checked_text_view, parent, false);
                holder = new IngredientsViewHolder(ingredientLayout);
                break;
            case RELATED_TITLE:
                View relatedLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.related_recipes_title_layout, parent, false);
                holder = new RelatedTitleHolder(relatedLayout);
                break;
            case RELATED:
                View listLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_list_layout, parent, false);
                holder = new RecipeListHolder(listLayout);
                break;
            // Explore rows use the same layout and holder class as related rows. The two differ
            // only in their key.
            case EXPLORE:
                View listLayout2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tile_list_layout, parent, false);
                holder = new RecipeListHolder(listLayout2);
                break;
            case COMMENTS:
                View commentsLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.leave_comment_layout, parent, false);
                holder = new CommentsViewHolder(commentsLayout);
                // viewType equals the position, so this is the position of the comments row.
                commentsPosition = viewType;
                break;

            case INFO:
                View tagsLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_layout_type, parent, false);
                holder = new InfoHolder(tagsLayout);
                attributesPosition = viewType;
                break;

            case CALORIE:
                View calorieLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.calorie_information, parent, false);
                holder = new CalorieViewHolder(calorieLayout);
                break;

            case DIRECTIONS:
                View directionsLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_layout, parent, false);
                holder = new DirectionsHolder(directionsLayout);
                break;

            case DIRECTION_TITLE:
                View directionsTitleLayout = LayoutInflater.from(parent.getContext())
                        .inflate(2131558613, parent, false);
                holder = new DirectionsTitleHolder(directionsTitleLayout);
                break;

            case FLYER:
                View docked = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.docked_ad, parent, false);
                holder = new DockedImageHolder(docked);
                break;

            case NATIVE_AD:
                View nativeAd = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_mob_native_item, parent, false);
                holder = new AdViewHolder(nativeAd);

                try {
                    // The ad row's position is kept so that setNativeAd can refresh just that row
                    // once an ad arrives.
                    this.adPosition = viewType;
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;

            default:
                return null;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // There is one row per key, so the row count follows the key list exactly.
        return ingredientNames.size();
    }

    /**
     * The view lookups are done once, when the holder is built, and kept for binding. A field
     * stays null if its id is missing from the inflated layout.
     */
    public static class ImageUploadsViewHolder extends RecyclerView.ViewHolder {

        public TextView title, subtitle;
        public LinearLayout container;
        public HorizontalScrollView scrollView;
        public CardView cardView;
        public ImageUploadsViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.main_title);
            this.subtitle = (TextView) itemView.findViewById(R.id.in_text);
            this.container = (LinearLayout) itemView.findViewById(2131362351);
            this.cardView = (CardView) itemView.findViewById(2131361988);

            this.scrollView = (HorizontalScrollView) itemView.findViewById(R.id.scrollView);
        }
    }

    public static class IngredientsTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;


        public IngredientsTitleViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView)
                    itemView.findViewById(2131362686);
        }
    }

    public static class RelatedTitleHolder extends RecyclerView.ViewHolder {
        public TextView textView;


        public RelatedTitleHolder(View itemView) {
            super(itemView);
            this.textView = (TextView)
                    itemView.findViewById(R.id.section_title);
        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {
        public TextView label;


        public DirectionsTitleHolder(View itemView) {
            super(itemView);
            this.label = (TextView)
                    itemView.findViewById(R.id.section_title);
        }
    }

    /**
     * container is the layout the direction steps are placed into. header is the label above it.
     */
    public static class DirectionsHolder extends RecyclerView.ViewHolder {
        public TextView header;
        LinearLayout container;


        public DirectionsHolder(View itemView) {
            super(itemView);
            this.header = (TextView)
                    itemView.findViewById(R.id.header);
            this.container = (LinearLayout)
                    itemView.findViewById(2131362331);
        }
    }

    /**
     * Holds the meal-plan row: the breakfast, lunch and dinner choices, the email row and an icon.
     */
    public static class ActionsHolder extends RecyclerView.ViewHolder {
        TextView shoppingText;
        RelativeLayout breakfastLayout;
        RelativeLayout lunchLayout;
        RelativeLayout dinnerLayout;
        RelativeLayout emailRow;
        ImageView icon;


        public ActionsHolder(View itemView) {
            super(itemView);

            this.shoppingText = (TextView)
                    itemView.findViewById(R.id.detail_meal_plan_text);
            this.breakfastLayout = (RelativeLayout) itemView.findViewById(R.id.breakfast_layout);
            this.lunchLayout = (RelativeLayout) itemView.findViewById(R.id.lunch_layout);
            this.dinnerLayout = (RelativeLayout) itemView.findViewById(R.id.dinner_layout);
            this.emailRow = (RelativeLayout) itemView.findViewById(R.id.email_row);
            this.icon = (ImageView) itemView.findViewById(R.id.recipe_detail_cal_icon2);
        }
    }

    /**
     * Used by both related and explore rows. emptyLayout and contentLayout are the alternative
     * states of the card, and innerList holds the horizontal recipe list.
     */
    public static class RecipeListHolder extends RecyclerView.ViewHolder {
        public RecyclerView innerList;
        public CardView card;
        public TextView title;
        public RelativeLayout emptyLayout;
        public RelativeLayout contentLayout;
        public LinearLayout container;

        public RecipeListHolder(View itemView) {
            super(itemView);
            this.title = (TextView)
                    itemView.findViewById(R.id.title);
            this.emptyLayout = (RelativeLayout) itemView.findViewById(R.id.empty_layout);
            this.contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            this.container = (LinearLayout) itemView.findViewById(2131362327);
            this.card = (CardView) itemView.findViewById(R.id.cardView);

            this.innerList = (RecyclerView) itemView.findViewById(R.id.list);
        }

    }

    /**
     * servingsText is read from the view with id type, not from an id named after servings.
     */
    public static class InfoHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        public TextView servingsText;
        public TextView name;
        public TextView caloriesText;
        View divider;


        public InfoHolder(View itemView) {
            super(itemView);
            this.servingsText = (TextView)
                    itemView.findViewById(R.id.type);
            this.name = (TextView)
                    itemView.findViewById(R.id.name);
            this.caloriesText = (TextView)
                    itemView.findViewById(R.id.calories);
            this.container = (LinearLayout) itemView.findViewById(2131362070);
            this.divider = itemView.findViewById(R.id.divider);

        }
    }

    public static class ButtonRowViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareButton;
        public TextView shareText;


        public ButtonRowViewHolder(View itemView) {
            super(itemView);
            this.shareText = (TextView)
                    itemView.findViewById(R.id.share_text);
            this.shareButton = (RelativeLayout)
                    itemView.findViewById(R.id.recipe_detail_btn_url);
        }
    }

    public static class DmcaViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;
        LinearLayout container;

        DmcaViewHolder(View itemView) {
            super(itemView);
            this.headerText = (TextView) itemView.findViewById(R.id.header);
            this.container = (LinearLayout) itemView.findViewById(2131362586);
        }


    }

    /**
     * Holds the flyer row. adImage sits inside adContainer.
     */
    public static class DockedImageHolder extends RecyclerView.ViewHolder {

        public RelativeLayout adContainer;

        public ImageView adImage;

        public DockedImageHolder(View itemView) {
            super(itemView);
            this.adContainer = (RelativeLayout) itemView.findViewById(2131362569);
            this.adImage = (ImageView) itemView.findViewById(R.id.ad);

        }


    }

    /**
     * The other views sit inside adView, which is the UnifiedNativeAdView the native ad's assets
     * are registered against.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public UnifiedNativeAdView adView;
        public ImageView icon;
        public TextView headline;
        public TextView body;
        public RatingBar rating;
        public TextView callToAction;
        public CardView card;
        public LinearLayout container;

        public AdViewHolder(View itemView) {
            super(itemView);

            this.icon = (ImageView) itemView.findViewById(R.id.ad_app_icon);
            this.headline = (TextView) itemView.findViewById(R.id.ad_headline);
            this.body = (TextView) itemView.findViewById(R.id.ad_body);
            this.rating = (RatingBar) itemView.findViewById(R.id.ad_stars);
            this.adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
            this.card = (CardView) itemView.findViewById(R.id.cardView);
            this.callToAction = (TextView) itemView.findViewById(R.id.ad_call_to_action);
            this.container = (LinearLayout) itemView.findViewById(2131361908);

        }


    }

}
