package com.fendefen.sobertime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fendefen.sobertime.data.AddictionRepository;

/**
 * DisplayActivity's second tab: how the addiction's time is shown, one of R.array.display_modes.
 */
public class MoreFragment extends Fragment {

    /**
     * The picked position, or -1 while nothing is picked.
     */
    public int selectedOption = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_more, container, false);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.display_modes)));
        list.setItemChecked(AddictionRepository.toDisplayMode(getDisplayMode()).ordinal(), true);
        list.setOnItemClickListener((parent, view, position, id) -> selectedOption = position);
        return list;
    }

    /**
     * The picked display mode as unified.db's display code; the addiction's own until one is
     * picked.
     */
    public String getDisplayMode() {
        if (selectedOption == -1) {
            return ((DisplayActivity) requireActivity()).addiction.displayMode;
        }
        return AddictionRepository.toDisplayCode(DisplayMode.values()[selectedOption]);
    }

    public int getSelectedOption() {
        return selectedOption;
    }
}
