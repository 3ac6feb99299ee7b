/*
 * Shows a fixed SpinItem array in a spinner, rendering each item by its label and finding
 * positions by comparing item values.
 */
package sk.galsato.esocrm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import sk.galsato.esocrm.R;

public class SpinAdapter extends ArrayAdapter<SpinItem> {
    private Context context;
    private SpinItem[] values;
    public SpinAdapter(Context context, SpinItem[] values) {
        super(context, R.layout.simple_spinner_item, values);
        this.context = context;
        this.values = values;

    }

    @Override
    public int getCount() {
        return values.length;
    }


    @Override
    public SpinItem getItem(int position) {
        return values[position];
    }

    /**
     * Matching uses equals on getValue and skips null values and null slots. The first match wins,
     * and a value absent from the array gives 0, which selects the first item. The argument itself
     * must not be null.
     */
    public int getPosition(SpinItem value){
        Object valueToFind = value.getValue();
        int index = 0;
        while (index < values.length){
            if(valueToFind != null && values[index] != null){
                if(valueToFind.equals(values[index].getValue())){
                    return index;
                }
            }
            index++;
        }
        // We did not find you - use 0
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // A fresh view is inflated on every call, and convertView is not reused here.
        TextView v = (TextView)inflater.inflate(R.layout.simple_spinner_item, parent, false);

        v.setText(values[position].getLabel());

        return v;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        // The resource passed in is ignored, and the drop-down layout is always
        // simple_spinner_dropdown_item.
        super.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

    }

    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.spinner_layout, parent, false);

        }
        String label = values[position].getLabel();

        // A null label leaves the text as it was, which on a recycled view is the label of an
        // earlier item.
        if (label != null) {
            ((TextView) convertView.findViewById(R.id.name)).setText(label);
        }



        return convertView;
    }

}
