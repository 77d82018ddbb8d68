/*
 * An empty abstract base that adds nothing to BaseFragment.
 */
package app.ui;

public abstract class BaseStationFragment extends BaseFragment {
}
