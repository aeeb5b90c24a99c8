/*
 * Fills one catalog row with an icon, a title and a book count. create caches the three views, and
 * bind reads every value from the BasicCatalog while ignoring the position.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.model.BasicCatalog;
import pl.quanenex.epubreader.model.CatalogType;

public class CatalogViewHolder extends BaseViewHolder<BasicCatalog> {

    /**
     * Wraps the count in parentheses, so 12 books displays as "(12)".
     */
    private static final String COUNT_BOOKS_PATTERN = "(%s)";

    private ImageView ivFolderIcon;
    private TextView tvFolderName;
    private TextView tvAmountBooks;

    public CatalogViewHolder(Context context) {
        super(context);
    }

    @Override
    public int itemLayoutId() {
        return R.layout.single_catalog_item;
    }

    @Override
    public void create(View convertView) {
        ivFolderIcon = (ImageView) convertView.findViewById(R.id.folder_icon);
        tvFolderName = (TextView) convertView.findViewById(R.id.folder_name);
        tvAmountBooks = (TextView) convertView.findViewById(R.id.folder_count);
    }

    @Override
    public void bind(BasicCatalog item, int position) {
        boolean isCustomCatalog = CatalogType.CUSTOM.equals(item.getType());

        ivFolderIcon.setImageResource(item.getIconResId());
        // The icon resource is always set, but custom catalogs hide it, so visibility alone
        // decides whether an icon shows.
        ivFolderIcon.setVisibility(isCustomCatalog ? View.GONE : View.VISIBLE);
        tvFolderName.setText(item.getTitle(mContext));

        tvAmountBooks.setText(String.format(COUNT_BOOKS_PATTERN, item.getAmountBooks()));
    }
}
