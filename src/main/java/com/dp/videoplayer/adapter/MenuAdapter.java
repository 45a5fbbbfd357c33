/*
 * Adapts a list of MyMenu items to item_menu rows, each showing the item's title and icon.
 * BaseArrayAdapter gets a holder from getViewHolder, findViews binds it to a row's widgets, and
 * setData fills those widgets from the item at the given position.
 */
package com.dp.videoplayer.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.entity.MyMenu;
import com.zenvinia.utility.adapter.BaseArrayAdapter;

import java.util.List;

public class MenuAdapter extends BaseArrayAdapter<MyMenu> {

    public MenuAdapter(Activity context, List<MyMenu> objects) {
        super(context, R.layout.item_menu, objects);
    }

    @Override
    protected ViewHolderBase getViewHolder() {
        return new ViewHolder();
    }

    private class ViewHolder implements ViewHolderBase {
        private TextView mMenuTextView;
        private ImageView mIcon;

        public void findViews(View parent) {
            mMenuTextView = (TextView) parent.findViewById(R.id.menu_textView);
            mIcon = (ImageView) parent.findViewById(R.id.menu_icon);
        }

        public void setData(int position) {
            MyMenu item = getItem(position);
            mMenuTextView.setText(item.getTitle());
            // The id goes straight to setImageResource, so each MyMenu must carry a drawable
            // resource id.
            mIcon.setImageResource(item.getIconDrawableId());
        }
    }
}
