/*
 * Fills the grid header for one category: its name as the activity title and label, a count, and
 * an image. Count and image start as the argument's topChips and imgUrl. Any saved offline
 * category with the same non-null dbname then replaces them with its own topChips and its
 * recipelist_extended. An error while reading the saved categories keeps the argument's values,
 * and the outer try swallows any other error, such as missing arguments, leaving the layout as
 * inflated.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_LOGS;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the category handed in under "category" (with "type" "category"): its name, and the
 * image and count the app holds for it, from the saved offline category of the same dbname when
 * there is one.
 */
public class GridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Category category = (Category) getArguments().getSerializable("category");
            String imgUrl = category.getImgUrl();
            String count = category.getTopChips();

            try {
                DB_Sqlite_Operations_LOGS logsDb = new DB_Sqlite_Operations_LOGS(getActivity());
                logsDb.openReadable();
                // There is no break, so when several saved categories share the dbname, the last
                // one read wins.
                for (Category saved : logsDb.selectALLOfflineCats()) {
                    if (saved.getDbname() != null && saved.getDbname().equals(category.getDbname())) {
                        imgUrl = saved.getRecipelist_extended();
                        count = saved.getTopChips();
                    }
                }
                logsDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            getActivity().setTitle(category.getName());
            ((TextView) view.findViewById(R.id.grid_name)).setText(category.getName());
            // A null count leaves the layout's own text in place.
            if (count != null)
                ((TextView) view.findViewById(R.id.grid_count)).setText(count);
            try {
                // The image is skipped for a null or empty URL; errors from the loader are caught
                // here, so the name and count already set stay shown.
                if (imgUrl != null && !imgUrl.isEmpty())
                    ImageLoader.getInstance().displayImage(imgUrl, (ImageView) view.findViewById(R.id.grid_image));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
