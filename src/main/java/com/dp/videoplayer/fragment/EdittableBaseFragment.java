package com.dp.videoplayer.fragment;

/**
 * A fragment that can be switched into an edit state.
 */
public abstract class EdittableBaseFragment extends BaseFragment {

    protected boolean isEdited=false;

    public boolean isEdited() {
        return isEdited;
    }

    /**
     * Subclasses override this to refresh their views and must call super to store the state.
     */
    public void changeEditState(boolean state){
        isEdited=state;
    }
}
