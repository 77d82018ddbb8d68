/*
 * Click handler that opens SearchActivity in tagged-place mode for a result; the reply comes back
 * to the fragment's onActivityResult under request code 5984.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import uk.co.teldera.isubway.ui.SearchActivity;

/** Opens the search for a tagged place. */
public final class TaggedPlaceClickListener implements View.OnClickListener {

    public final TaggedPlacesFragment fragment;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
        intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_TAGGED_PLACE);
        fragment.startActivityForResult(intent, 5984);
    }

    public TaggedPlaceClickListener(TaggedPlacesFragment fragment) {
        this.fragment = fragment;
    }
}
