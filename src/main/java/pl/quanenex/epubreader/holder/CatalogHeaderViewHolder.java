/*
 * Header row of a catalog list. create sets the fragment title once from a string resource id.
 * bind shows the title of the catalog it is given, resolved with the holder's context.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.model.BasicCatalog;

public class CatalogHeaderViewHolder extends BaseViewHolder<BasicCatalog> {

    /**
     * A string resource id, passed to setText as a resource rather than shown as a number.
     */
    private int mFragmentTitleId;
    private TextView tvSelectedFolder;

    public CatalogHeaderViewHolder(Context context, int fragmentTitleId) {
        super(context);
        mFragmentTitleId = fragmentTitleId;
    }

    @Override
    public int itemLayoutId() {
        return R.layout.single_catalog_header_item;
    }

    @Override
    public void create(View convertView) {
        TextView tvFragmentTitle = (TextView) convertView.findViewById(R.id.fragment_title_text_view);
        tvFragmentTitle.setText(mFragmentTitleId);
        tvSelectedFolder = (TextView) convertView.findViewById(R.id.selected_folder_name_text_view);
    }

    @Override
    public void bind(BasicCatalog item, int position) {
        tvSelectedFolder.setText(item.getTitle(mContext));
    }


}
