/*
 * Shows the term_condition_fragment layout as a fragment. Nothing in it is bound or given a
 * listener, since initFragment and onClick have no body.
 */
package com.landafen.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landafen.R;

public class TermAndConditionsFragment extends Fragment implements View.OnClickListener
{

    TextView termsTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToRoot lets the fragment manager add the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.term_condition_fragment, container, false);

        initFragment(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initFragment(View view)
    {
    }

    @Override
    public void onClick(View view) {

    }
}
