/*
 * Shows a flat list of GsmContrSettings as rows of buttons, with one adapter position per row and
 * up to columns buttons in each row. getCount turns the item count into a row count. getView
 * builds each row from one framed button per item and stores the item's flat index as the button's
 * id and tag. Every button sends clicks back to this adapter, which forwards them to the listener
 * with position -1.
 */
package cc.solveza.GsmContrAll_Lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public class ButtonGridAdapter extends ArrayAdapter<GsmContrSettings> implements View.OnClickListener, View.OnLongClickListener {
    private final Context context;
    private final int layoutRes;
    private final int columns;
    private final List<GsmContrSettings> items;
    private int itemCount;
    private OnButtonClickListener listener;
    private LinearLayout.LayoutParams layoutParams;

    public ButtonGridAdapter(Context context, int resource, List<GsmContrSettings> objects, int columns, OnButtonClickListener onButtonClickListener) {
        super(context, resource, objects);
        this.context = context;
        this.layoutRes = resource;
        this.items = objects;
        this.columns = columns;
        // The size is read once here, so getCount and getView keep using this number even if the
        // list changes later.
        this.itemCount = this.items.size();
        this.layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // One params object with one weight is shared by every frame, so the frames in a row get
        // equal weight.
        layoutParams.weight = 50.00f;
        this.listener = onButtonClickListener;
    }

    @Override
    public int getCount() {
        // Calculate number of rows
        int count = this.itemCount / this.columns;
        // Rounds up so a partly filled last row still counts: 5 items in 2 columns give 5 / 2 = 2,
        // plus 1, so 3 rows. columns must be above zero because it is a divisor here.
        if (this.itemCount % this.columns != 0) {
            count++;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup row;
        FrameLayout fLayout;
        Button btnItem;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = (ViewGroup) inflater.inflate(this.layoutRes, parent, false);

        for (int i = 0; i < this.columns; i++)
        {
            // The flat index is the row position times columns, plus the column. With 2 columns,
            // row 2 covers indices 4 and 5; with 5 items only index 4 passes the check, so that
            // row shows one button.
            int item_index = this.columns * position + i;
            if (item_index < this.itemCount) {
                fLayout = (FrameLayout) inflater.inflate(R.layout.uredjaj_gsm_dugme_unutar_frame_lay,
                        parent, false);

                fLayout.setLayoutParams(this.layoutParams);

                btnItem = (Button) fLayout.findViewById(R.id.uredjaj_gsm_jedno_dugme);
                btnItem.setText(this.items.get(item_index).textPref.getText());
                // The id and tag both carry the flat index, and that is how a listener tells
                // buttons apart, because onClick passes no position.
                btnItem.setId(item_index);
                btnItem.setTag(item_index);
                btnItem.setHint(getContext().getString(R.string.uredjaj_jedno_dugme_default_pise_na_dugmetu_hint_str) + "-" + String.valueOf(item_index));
                fLayout.setVisibility(this.items.get(item_index).getVisibility());
                btnItem.setOnClickListener(this);
                btnItem.setOnLongClickListener(this);

                row.addView(fLayout);
            }
        }

        return row;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onItemClick(v, -1);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return (this.listener != null) ? this.listener.onItemLongClick(v, -1) : false;
    }

    public interface OnButtonClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }
}
