// Stand-in for the Places SDK, whose place search is Google's server. Only the members this app
// calls; it searches nothing.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.obbedor.onlineshop.R;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

/**
 * The search field and its clear button, under the view ids the SDK gives them.
 */
public class AutocompleteSupportFragment extends Fragment {

    private EditText searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        searchInput = new EditText(inflater.getContext());
        searchInput.setId(R.id.places_autocomplete_search_input);
        view.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageButton clear = new ImageButton(inflater.getContext());
        clear.setId(R.id.places_autocomplete_clear_button);
        clear.setVisibility(View.GONE);
        view.addView(clear);
        return view;
    }

    public void setHint(CharSequence hint) {
        searchInput.setHint(hint);
    }

    public void setPlaceFields(List<Place.Field> fields) {
    }

    public void setCountry(String country) {
    }

    public void setLocationBias(RectangularBounds bounds) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
    }
}
