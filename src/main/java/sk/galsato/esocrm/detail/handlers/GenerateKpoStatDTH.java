/*
 * Sets up a KPO detail screen: it settles which record id the screen belongs to, opens four
 * sub-list tabs keyed by that id, fills two spinners, and wires a map button and a GPS button. The
 * GPS setup reads the record's stored coordinates from CRM_KPO to decide which button is active,
 * then lets the user capture the device position or clear it after a confirmation dialog. Captured
 * coordinates go to CRM_KPO and to a log row in CRM_UNIVERSAL, and the shown coordinate fields are
 * updated. The map button reads those fields back and opens a map app at that point.
 */
package sk.galsato.esocrm.detail.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.StartActivityForResult;
import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.adapters.SpinAdapter;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.ui.UIUtil;
import sk.galsato.esocrm.views.DetailView;

public class GenerateKpoStatDTH implements DTHandler {

    private static final long serialVersionUID = -4262914984535018905L;


    @Override
    public void handle(final DataTransfer dt, final DetailView detail) {
		// Concatenation never yields null, so if getLongValue gives null the text is "null"; the
		// fallback then uses dt.getId() or -1.
		String sIdKpo = dt.getLongValue("idKpo") + "";
		if (sIdKpo == null || sIdKpo.toLowerCase().equals("null")) {
			sIdKpo = (dt.getId() != null) ? dt.getId().toString() : String
					.valueOf(-1);
		}
		// Sets "_id" only when none is stored, so the GPS queries have an id; new Long throws
		// NumberFormatException if sIdKpo is not numeric.
		if(dt.getObjValue("_id") == null && !StringUtil.isNullOrBlank(sIdKpo)){
			dt.setObjValue("_id", new Long(sIdKpo));
		}

        // Each tab is a subfile named by its first argument, titled from a string resource and
        // filtered by sIdKpo.
        initTabZla(dt, detail, sIdKpo);
        initTabFaPoSpl(dt, detail, sIdKpo);
        initTabTop10Kprod(dt, detail, sIdKpo);
        initTabStatika(dt, detail, sIdKpo);
        initMapButton(dt, detail);
        initGpsButton(dt, detail);
        initSpiners(dt, detail);
    }
    
    private void initGpsButton(final DataTransfer dt, final DetailView detail) {
		final ImageButton gpsButton = (ImageButton) detail
				.findViewById(R.id.gps_button);
		final ImageButton mapButton = (ImageButton) detail
				.findViewById(R.id.map_button);
		final Context mContext = detail.getBaseContext();
		DBAccess db = new DBAccess(mContext);
		Cursor cursor;

		cursor = db.executeQuery("SELECT LONGITUDE, LATITUDE FROM CRM_KPO WHERE _ID = "
				+ dt.getObjValue("_id"));

		// If no row matches, both buttons keep their layout defaults.
		if (cursor.moveToFirst()) {
			double longitude = cursor.getDouble(0);
			double latitude = cursor.getDouble(1);
			// Either coordinate being non-zero counts as known: 0 and 48.1 counts as known, 0 and
			// 0 does not.
			updateGPSButtons(detail, (longitude != 0) || (latitude != 0));
		}

		gpsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(detail
						.getDetail().getContext());
				builder.setMessage(R.string.message_confirm_update_gps)
						.setCancelable(false).setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										updateGps(dt, detail);
									}
								}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert11 = builder.create();
				alert11.show();
			}
		});

		// Long press offers deletion; returning true consumes the press so the click dialog does
		// not open as well.
		gpsButton.setLongClickable(true);
		gpsButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(detail
						.getDetail().getContext());
				builder.setMessage(R.string.message_confirm_delete_gps)
						.setCancelable(false).setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										deleteGps(dt, detail);
									}
								}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert11 = builder.create();
				alert11.show();
				return true;
			}
		});
	}

    /**
     * True means coordinates are known, so capture is switched off and the map enabled; false sets
     * the GPS icon and disables the map.
     */
    private void updateGPSButtons(DetailView detail, boolean isUpdateDisabled) {
		final ImageButton gpsButton = (ImageButton) detail
				.findViewById(R.id.gps_button);
		final ImageButton mapButton = (ImageButton) detail
				.findViewById(R.id.map_button);
			if (isUpdateDisabled) {
			gpsButton.setEnabled(false);
			gpsButton.setClickable(false);
			gpsButton.setImageResource(R.drawable.location_off);
			mapButton.setEnabled(true);
			mapButton.setClickable(true);
			mapButton.setImageResource(R.drawable.map);
		} else {
			gpsButton.setImageResource(R.drawable.location);
			mapButton.setEnabled(false);
			mapButton.setClickable(false);
			mapButton.setImageResource(R.drawable.map_off);
		}
	}

    /**
     * Clears both coordinate columns of the record and empties the two coordinate fields on
     * screen.
     */
    private void deleteGps(final DataTransfer dt, final DetailView detail) {
		final Context mContext = detail.getBaseContext();
		DBAccess db = new DBAccess(mContext);
		db.executeUpdate("UPDATE CRM_KPO SET LONGITUDE = NULL, LATITUDE = NULL WHERE _ID = "
				+ dt.getObjValue("_id"));

		TextView longitude = (TextView) detail.findViewById(R.id.kpo_longitude);
		TextView latitude = (TextView) detail.findViewById(R.id.kpo_latitude);
		longitude.setText("");
		latitude.setText("");
	}

    private void updateGps(DataTransfer dt, DetailView detail) {
		// Saves only when checkGPSAvailability passes and Util.getGPS returns both values;
		// otherwise nothing changes.
		if (checkGPSAvailability(detail)) {
			final Context mContext = detail.getBaseContext();
			DBAccess db = new DBAccess(mContext);
			String lat = Util.getGPS(mContext, "LATITUDE");
			String longi = Util.getGPS(mContext, "LONGITUDE");
			if (lat != null && longi != null) {
				BigDecimal latitude = new BigDecimal(lat);
				BigDecimal longitude = new BigDecimal(longi);
				// This variant stores arc-seconds: 48.5 degrees becomes 174600.0; initMapButton
				// divides by 3600 again.
				if(Variants.isVariant(detail.getBaseContext(), "ITALMARKET")){
					latitude = latitude.multiply(BigDecimal.valueOf(3600.0)); //to seconds
					longitude = longitude.multiply(BigDecimal.valueOf(3600.0));
				}
				db.executeUpdate("UPDATE CRM_KPO SET LONGITUDE = '" + longitude
						+ "', LATITUDE = '" + latitude + "' WHERE _ID = "
						+ dt.getObjValue("_id"));
				// escape quotes so the address cannot break the statement
				String adr = dt.getStringValue("adr");
				// Besides updating the record, logs the capture as a 'KPOGPS' row with the user
				// id, KPO id, address and the same, possibly scaled, coordinates.
				db.executeUpdate("INSERT INTO CRM_UNIVERSAL (IDUSER, IDTZAV, IDP, STR1, DEC1, DEC2) VALUES ("
						+ PreferenceUtil.getLong("user_ID", mContext)
						+ ", 'KPOGPS'" + ", " + dt.getObjValue("_id") + ", '"
						+ (adr == null ? null : adr.replace("'", "''")) + "', " + longitude
						+ ", " + latitude + " )");

				TextView longitudeView = (TextView) detail
						.findViewById(R.id.kpo_longitude);
				TextView latitudeView = (TextView) detail
						.findViewById(R.id.kpo_latitude);
				longitudeView.setText(longitude + "");
				latitudeView.setText(latitude + "");

				// Coordinates are now known, so capture is switched off and the map enabled.
				updateGPSButtons(detail, true);
			}
		}
	}

    private boolean checkGPSAvailability(DetailView detail) {
		LocationManager locationManager = (LocationManager) detail
				.getBaseContext().getSystemService(
						android.content.Context.LOCATION_SERVICE);
		// Both the GPS and network providers must be on; if either is off, the dialog offers the
		// location settings and false is returned at once, so the user must press the GPS button
		// again after enabling them.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// notify user
			AlertDialog.Builder dialog = new AlertDialog.Builder(detail);
			dialog.setTitle("Location Services Not Active");
			dialog.setMessage("Please enable Location Services and GPS");
			dialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// This Will Open The Settings
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							detail.startActivity(myIntent);
						}
					});
			AlertDialog myDialog = dialog.create();
			myDialog.setCanceledOnTouchOutside(false);
			myDialog.show();
			return false;
		}
		return true;
	}

    private void initTabZla(final DataTransfer dt, final DetailView detail,
			String sIdKpo) {
		UIUtil.createSubfileInsideDetail(detail, "zla",
				detail.getString(R.string.kpo_tab_zla), sIdKpo);
	}

    private void initTabTop10Kprod(final DataTransfer dt,
			final DetailView detail, String sIdKpo) {
		UIUtil.createSubfileInsideDetail(detail, "stat_top10kprod",
				detail.getString(R.string.kpo_tab_S1), sIdKpo);
	}

    private void initTabFaPoSpl(final DataTransfer dt, final DetailView detail,
			String sIdKpo) {
		UIUtil.createSubfileInsideDetail(detail, "stat_fapospl",
				detail.getString(R.string.kpo_tab_faPoSpl), sIdKpo);

	}

    private void initTabStatika(final DataTransfer dt, final DetailView detail,
			String sIdKpo) {
		UIUtil.createSubfileInsideDetail(detail, "statistika_kpo",
				detail.getString(R.string.kpo_tab_statistika), sIdKpo);

	}

	private void initSpiners(DataTransfer dt, DetailView detail) {
		Spinner fn = (Spinner) detail.findViewById(R.id.kpo_fn);
		// Each spinner is filled from a label array and a value array resource.
		fn.setAdapter(new SpinAdapter(detail, SpinItem.createArrayItems(
				detail.getResources(), R.array.fn_labels, R.array.fn_values)));

		Spinner spuhr = (Spinner) detail.findViewById(R.id.kpo_spuhr);
		spuhr.setAdapter(new SpinAdapter(detail, SpinItem.createArrayItems(
				detail.getResources(), R.array.spUhr_labels,
				R.array.spUhr_values)));
	}

	/**
	 * mapButton is not activated if GPS coordinates are not known
	 */
	private void initMapButton(final DataTransfer dt, final DetailView detail) {
		ImageButton mapButton = (ImageButton) detail.findViewById(R.id.map_button);
		
		mapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Coordinates come from the on-screen fields rather than the database, so a
				// capture just shown by updateGps is used at once; a missing, non-EditText or
				// unparsable field reads as 0.
				float latitude = getValue(detail, R.id.kpo_latitude);
				float longitude = getValue(detail, R.id.kpo_longitude);
				if(Variants.isVariant(detail.getBaseContext(), "ITALMARKET")){
					latitude = (float) (latitude / 3600.0); //to degrees
					longitude = (float) (longitude / 3600.0); //to degrees
				}
				// Example: 48.5 and 17.1 give "geo:48.5,17.1?q=48.5,17.1", which centres on and
				// marks that point.
				String strUri = "geo:" + latitude + "," + longitude + "?q="
						+ latitude + "," + longitude;
				Uri uri = Uri.parse(strUri);

				Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
				// Launches only when some app handles the geo URI, passing the map intent as an
				// extra to StartActivityForResult started with request code 10001; otherwise only
				// a log line is written.
				if (mapIntent.resolveActivity(detail.getPackageManager()) != null) {

					Intent intent = new Intent(detail,
							StartActivityForResult.class);
					intent.putExtra("opradokIntent", mapIntent);
					detail.startActivityForResult(intent, 10001);
				} else {
					Log.e("", "No map app");
				}				
				
			}

			private float getValue(DetailView detail, int id) {
				View view = detail.findViewById(id);
				if(view != null && view instanceof EditText){
					Editable editable = ((EditText) view).getText();
					if(editable != null){
						try {
							return Float.valueOf(editable.toString());
						} catch (NumberFormatException e) {
						}
					}
				}
				return 0;
			}
		});

	}

    /**
     * Since we do not need DT on this form we do not do any checking 
     * @see DTHandler.getException
     */
    @Override
    public Exception getException() {
        // we do no checking -> no exceptions
        return null;
    }

    /**
     * @see sk.galsato.esocrm.detail.handlers.DTHandler.isDTRequired()
     */
    @Override
    public boolean isDTRequired() {
        return false;
    }
}
