package me.meia.meiaedu.fragment;

/**
 * A fragment that loads its data lazily: lazyLoad() runs each time the fragment becomes the
 * visible page of its pager (isVisible), and the subclass decides whether it is ready to load.
 */
public abstract class BaseFragment extends me.meia.meiaedu.common.view.fragment.BaseFragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
