package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.teldera.isubway.utils.BaseUrlHelper;
import uk.co.teldera.parismetro.R;

/**
 * The more menu: line status, remove ads and About.
 */
public class MoreMenuFragment extends BaseFragment {
    /** 0 while the menu shows, 1 once a section was opened from it. */
    public static int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.more_menu_layout, container, false);
        v.findViewById(R.id.line_status_row).setOnClickListener(new LineStatusClickListener(this));
        // One shared listener instance serves every menu.
        v.findViewById(R.id.remove_ads_row).setOnClickListener(RemoveAdsClickListener.instance);
        v.findViewById(R.id.about_row).setOnClickListener(view -> getHomeActivity().showFragment("AboutFragment", null, null));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the menu resets mode to 0.
        mode = 0;
        setTitleFromResource(3);
    }

    /** Opens the section's page of the backend in the browser. */
    public static void openSection(MoreMenuFragment host, String section) {
        // Set before the browser starts, so mode reads 1 until the menu resumes.
        mode = 1;
        // The section is appended to the base URL as given.
        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseUrlHelper.getBaseUrl() + section)));
    }
}
