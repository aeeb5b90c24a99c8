/*
 * Popup that shows the manual layout and closes when its read button is tapped or when the user
 * taps outside the content.
 */
package pl.quanenex.epubreader.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import pl.quanenex.epubreader.R;

public class ManualPopupWindow extends AbstractPopupWindow implements View.OnClickListener {

    public ManualPopupWindow(Context ctx, View parent) {
        super(ctx, parent);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.manual_layout, null);
        contentView.findViewById(R.id.read_button).setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Only the read button has this listener, so no other id reaches here in the shown code.
        switch (v.getId()) {
            case R.id.read_button:
                dismiss();
                break;
        }
    }

}
