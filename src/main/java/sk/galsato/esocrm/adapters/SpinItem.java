package sk.galsato.esocrm.adapters;

import android.content.Context;
import android.content.res.Resources;

import java.util.LinkedList;
import java.util.List;

import sk.galsato.esocrm.R;

public class SpinItem {

    public SpinItem(String label, Object value){
        this.value = value;
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }


    private Object value;

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public static SpinItem[] createArrayItems(Resources resources,int labelsArrayId, int valuesArrayId){

        String[] labelArray= resources.getStringArray(labelsArrayId);

        String[] valueArray= resources.getStringArray(valuesArrayId);

        // Sized by the labels; if there are fewer values, trailing slots stay null.
        SpinItem[] result = new SpinItem[labelArray.length];
        for(int i=0; i < labelArray.length && i < valueArray.length; ++i){
            result[i] = new SpinItem( labelArray[i], valueArray[i]);
        }

        return result;

    }

    /**
     * Vytvori zoznam objektov pre zobrazenie v komponente Spinner.
     *
     * @param labels      nazvy poloziek (ak je null nevyhodi chybu ale vytvori tabulku len s jednym zaznamom)
     * @param values      hodnoty poloziek (ak je null nevyhodi chybu ale vytvori tabulku len s jednym zaznamom)
     * @param caption     id textu prveho zaznamu (ak je null pouzije sa R.string.all)
     * @return zoznam poloziek naplneny nazvami a hodnotami
     */
    public static SpinItem[] createArrayItems(List<String> labels, List<String> values, Context context, Integer caption) {

        // If either list is null both are replaced, so one non-null list is dropped and only the
        // caption entry remains.
        if (labels == null || values == null){
            labels = new LinkedList();
            values = new LinkedList();
        }

        if(caption == null){
            caption = R.string.all;

        }

        // The caption item with value "_" is inserted first; the given lists are modified in
        // place, so they must be mutable.
        labels.add(0, context.getString(caption));
        values.add(0, "_");

        String[] labelArray= labels.stream().toArray(String[] ::new);

        String[] valueArray= values.stream().toArray(String[] ::new);

        SpinItem[] result = new SpinItem[labelArray.length];

        for(int i=0; i < labelArray.length && i < valueArray.length; ++i){

            result[i] = new SpinItem( labelArray[i], valueArray[i]);

        }

        return result;

    }

    @Override
    public String toString() {

        // An item with a null value prints as an empty string.
        return value != null? value.toString() : "";

    }
}
