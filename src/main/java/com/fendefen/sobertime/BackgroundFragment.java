/*
 * Builds two three-column image grids, one over ProgressCalculator.backgroundIds and one over the
 * files in the uploads folder, and keeps which grid and which cell is chosen. A pick arrives
 * through select, which records it, redraws both grids and has DisplayActivity load the matching
 * drawable id or file path. The upload grid is read from disk again when the view is made, after a
 * delete and after each upload, and it is sorted each time so that a position keeps pointing at
 * the same file.
 */
package com.fendefen.sobertime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.adapters.BuiltInBackgroundAdapter;
import com.fendefen.sobertime.adapters.CustomBackgroundAdapter;
import com.fendefen.sobertime.helpers.ProgressCalculator;
import com.fendefen.sobertime.models.Enums;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DisplayActivity's first tab: grids of the built-in backgrounds and of the images uploaded into
 * files/image-uploads, where the widget reads them. The chosen one is previewed behind the screen.
 */
public class BackgroundFragment extends Fragment {

    public Enums.DataSource backgroundType = Enums.DataSource.App;
    /**
     * -1 means nothing is chosen. Together with backgroundType, this says whether the position
     * indexes the built-in grid or the upload grid.
     */
    public int selectedPosition = -1;
    public BuiltInBackgroundAdapter builtInBackgroundAdapter = new BuiltInBackgroundAdapter(this, ProgressCalculator.backgroundIds);
    public CustomBackgroundAdapter customBackgroundAdapter = new CustomBackgroundAdapter(this, new ArrayList<>());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        RecyclerView builtIn = view.findViewById(R.id.rvBuiltIn);
        builtIn.setLayoutManager(new GridLayoutManager(getContext(), 3));
        builtIn.setAdapter(builtInBackgroundAdapter);
        RecyclerView custom = view.findViewById(R.id.rvCustom);
        custom.setLayoutManager(new GridLayoutManager(getContext(), 3));
        custom.setAdapter(customBackgroundAdapter);
        customBackgroundAdapter.setFiles(uploads());
        return view;
    }

    private List<File> uploads() {
        // listFiles gives null when the folder does not exist yet, and that becomes an empty grid.
        File[] files = new File(requireContext().getFilesDir(), "image-uploads").listFiles();
        List<File> uploads = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // listFiles returns files in no set order, so sorting by path keeps positions stable
        // between reloads; for example, a.png comes before b.png.
        uploads.sort(null);
        return uploads;
    }

    public void select(Enums.DataSource type, int position) {
        backgroundType = type;
        selectedPosition = position;
        // Both grids rebind after the fields change, because the choice may have moved from one
        // grid to the other.
        builtInBackgroundAdapter.notifyDataSetChanged();
        customBackgroundAdapter.notifyDataSetChanged();

        DisplayActivity activity = (DisplayActivity) requireActivity();
        if (type == Enums.DataSource.Custom) {
            activity.loadBackground(customBackgroundAdapter.getPath(position));
        } else {
            activity.loadBackground(builtInBackgroundAdapter.getDrawableId(position));
        }
        activity.invalidateOptionsMenu();
    }

    public boolean hasSelection() {
        return selectedPosition >= 0;
    }

    /**
     * Deletes the chosen uploaded image.
     */
    public void deleteSelected() {
        if (backgroundType == Enums.DataSource.Custom && hasSelection()) {
            new File(customBackgroundAdapter.getPath(selectedPosition)).delete();
            // The path is read before the reset. The reset comes before the rescan because the old
            // position may not exist in the shorter list.
            selectedPosition = -1;
            customBackgroundAdapter.setFiles(uploads());
            requireActivity().invalidateOptionsMenu();
        }
    }

    public void onImageUploaded() {
        customBackgroundAdapter.setFiles(uploads());
    }
}
