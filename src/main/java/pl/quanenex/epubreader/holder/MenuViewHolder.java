/*
 * Drawer menu row: create caches the icon and title views, and bind copies a DrawerItem's icon
 * resource and title into them without using the position.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.infrastructure.fragment.menu.DrawerItem;

public class MenuViewHolder extends BaseViewHolder<DrawerItem> {

    private ImageView mIvIcon;
    private TextView mTvTitle;

    public MenuViewHolder(Context context) {
        super(context);
    }

    @Override
    public int itemLayoutId() {
        return R.layout.single_menu_item;
    }

    @Override
    public void create(View convertView) {
        mIvIcon = (ImageView) convertView.findViewById(R.id.menu_icon_image_view);
        mTvTitle = (TextView) convertView.findViewById(R.id.menu_title_text_view);
    }

    @Override
    public void bind(DrawerItem item, int position) {
        mIvIcon.setImageResource(item.getIconResId());
        mTvTitle.setText(item.getTitle());
    }
}
