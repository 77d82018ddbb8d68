/*
 * Inflates the About screen, wires its dev server row to a DevServerClickListener that holds this
 * fragment, and sets the title from resource index 5 each time the fragment resumes.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.teldera.parismetro.R;

/**
 * About the app; its version row switches to the development servers.
 */
public class AboutFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_layout, container, false);
        v.findViewById(R.id.dev_server_row).setOnClickListener(new DevServerClickListener(this));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleFromResource(5);
    }
}
