/*
 * An activity that, as it is created, launches BarCodeReader and waits for its result under
 * request code 0, which onActivityResult then checks.
 */
package sk.galsato.esocrm.detail.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.barCode.BarCodeReader;

public class Detobjbarcode extends EsoCRMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();
        final int BARCODE_REQUEST = 0;
        Intent intent = new Intent(context, BarCodeReader.class);
        startActivityForResult(intent, BARCODE_REQUEST);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code given when the reader was started.
        if (requestCode == 0){
            System.out.print("dasd");
        }
    }

}
