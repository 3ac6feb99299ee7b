/*
 * Static helpers shared across the app: SQLite lookups and inserts built from concatenated SQL,
 * image import and scaling, Base64 transfer to and from the gallery directory, and generation of
 * the next order number from the user's code and today's date. Also GPS, toast, number-parsing and
 * equality utilities. Most database helpers open a DBDataStorage on the given context and return
 * values from the first cursor row, or null when there is none. Image methods chain ScalingUtil
 * decoding, saveBitmap and the CRM_IMAGES table, and getCisDP reads CRM_USER and CRM_OBJ to
 * continue the day's counter.
 */
package sk.galsato.esocrm.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.sync.dataobjects.ImageDO;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.crypto.CrypterFactory;

public class Util {
	
    /**
     * Shared-preferences key holding the id of the current user; UserProvider reads it to load
     * that user's CRM_USER row.
     */
    public static final String USER_ID = "user_ID";
    
    public static final String USER = "currentlyLoggedUser";
    public static final String SESSION = "session";
    
    public final static String REMEMBER_LOGIN = "REMEMBER_LOGIN";
    public final static String REMEMBER_PASSWORD = "REMEMBER_PASSWORD";

	public static final Integer ONE_INTEGER = new Integer(1);
	public static final Integer ZERO_INTEGER = new Integer(0);
	public static final Integer MINUS_ONE_INTEGER = new Integer(-1);
	public static final Long ONE_LONG = new Long(1);
	public static final Long ZERO_LONG = new Long(0);
	public static final BigDecimal ZERO_BIG_DECIMAL = new BigDecimal("0.0");
	public static final BigDecimal ONE_BIG_DECIMAL = new BigDecimal("1.0");
	public static final BigDecimal MINUS_ONE_BIG_DECIMAL = new BigDecimal("-1.0");
	public static final BigDecimal TEN_BIG_DECIMAL = new BigDecimal("10.0");
	public static final BigDecimal HUNDRED_BIG_DECIMAL = new BigDecimal("100.0");
	public static final BigDecimal THOUSAND_BIG_DECIMAL = new BigDecimal("1000.0");

	private static long MIN_DATE_TIME;
	private static long MAX_DATE_TIME;
	private static Date minDate;
	private static Date maxDate;

	public static final String DOT_STRING = ".";
	public static final String BLANK_STRING = "";
	public static final String SPACE_STRING = " ";
	public static final String AMPERSAND_STRING = "&";

	public static final String UNDERSCORE_STRING = "_";
	public static final String COLON_STRING = ":";
	public static final String COMMA_STRING = ",";
	public static final String SEMICOLON_STRING = ";";
	public static final String PIPE_STRING = "|";
	
	public static final String ASTERISK_STRING = "*";
	public static final String SQL_ALL = "*";
	public static final String DOLLAR_STRING = "$";
	public static final String DASH_STRING = "-";
	public static final String UNDEFINED_CB_VALUE = "_";
	/**
	 * Flag values stored in Y/N columns; the loktyd lookups compare PDEF and PREK against
	 * TRUE_STRING.
	 */
	public static final String TRUE_STRING = "Y";
	public static final String FALSE_STRING = "N";
	/**
	 * Non-breaking space (code 160), which stringToBigDecimal turns into a normal space and then
	 * strips.
	 */
	public static final char SPACE_160_CHAR = 160;
	public static final String SPACE_160_STRING = "\u00A0";

	public static final String STS_EXP_NEW = "N";
	public static final String STS_EXP_FAILED = "F";
	
	//location services
	public static final String GPS_ALL = "ALL";
	/**
	 * Selectors for getGPS: LATITUDE or LONGITUDE return one coordinate, ALL returns both joined
	 * by a pipe.
	 */
	public static final String GPS_LATITUDE = "LATITUDE";
	public static final String GPS_LONGITUDE = "LONGITUDE";

	
	
	/**
	 * Zero id; isEqualLong likewise treats a zero Long as no id.
	 */
	public static final Long UNDEFINED_ID = Util.ZERO_LONG;
	
	//no longer used
	private static final DateFormat LOGGING_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private static final DateFormat LOGGING_DATETIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Max desired image dimension
	 */
    public static final int DESIRED_WIDTH = 1200;
    /**
     * Upper bound in pixels for both sides of decoded images, used by getBitmap and
     * getScaledBitmap.
     */
    public static final int DESIRED_HEIGHT = 1200;
	
	public static boolean equalObjects(Object left, Object right) {
		// True when both are null or left.equals(right); a null left with a non-null right gives
		// false.
		return (left == null && right == null)
			|| (left != null && left.equals(right));
	}
	
	/**
	 * @return Returns the MIN_DATE_TIME.
	 */
	public static long getMinTimeInMillis() {
		return MIN_DATE_TIME;
	}
	
	/**
	 * @return Returns a new date built from MIN_DATE_TIME.
	 */
	public static Date getMinDateCopy() {
		return new Date(MIN_DATE_TIME);
	}
	
	/**
	 * @return Returns a new date built from MAX_DATE_TIME.
	 */
	public static Date getMaxDateCopy() {
		return new Date(MAX_DATE_TIME);
	}
	
	public static void log(Object object, String message) {
		System.out.println(message);
	}
	
	
	public static void logException(Object object, Throwable exception) {
		exception.printStackTrace(System.out);
	}
	
	/**
	 * Deep clone.
	 *
	 * @param object the object
	 * @return the object
	 */
	public static Object cloneUsingDeepCopy(Object object) {
		// Returns null when serialization fails, for example when the object graph holds a
		// non-Serializable class, because every exception is caught and only printed.
		Object result = null;
		
		try {
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(out);
			// serialize and pass the object
			os.writeObject(object);
			os.close();
			// Reading back the written bytes yields a fresh object graph that shares no references
			// with the input.
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			ObjectInputStream is = new ObjectInputStream(in);
			result = is.readObject();
			is.close();

		} catch(Exception cnf) {
			System.out.println("Class not found " + cnf);
		}
	
		return result;
	}
	
	/**
     * Encrypt password string.
     *
     * @param password the password string
     * @return encrypted string
     * @throws EsoCRMException
     */
    public static String encryptPassword(String password) throws EsoCRMException {
    	// Any failure of the crypter is logged and replaced by an EsoCRMException with a generic
    	// message, so the caller does not see the cause.
    	try {
			return CrypterFactory.getDefaultCrypter().encrypt(password);
		} catch (Exception e) {
			Log.exception(new Util(), e);
			throw new EsoCRMException("internal error");
		}
    }
    
    public static String getGPS(Context context, String type) {
        String retVal = null;
    	GPSTracker tracker = new GPSTracker(context);
        // With no location, or with a type other than the three selectors, the method returns
        // null.
        Location location = tracker.getLocation();
        if (location != null) {
	        if (GPS_LONGITUDE.equals(type)) {
	        	retVal = "" + location.getLongitude();
	        } else if (GPS_LATITUDE.equals(type)) {
	        	retVal = "" + location.getLatitude();
	        } else if (GPS_ALL.equals(type)) {
	        	// For latitude 48.1 and longitude 17.1 this yields 48.1|17.1.
	        	retVal = location.getLatitude() + PIPE_STRING + location.getLongitude();
	        }
        }
        return retVal;
    }
    
    public static String selectString(String table, String column, Long id, Context context) {
    	Cursor cursor = selectById(table, column, id, context);
    	// Only the first row is read; null means no row matched the id.
    	if (cursor.moveToFirst()) {
    		return (cursor.getString(0));
    	}
		return null;
    }
    
    public static Long selectLong(String table, String column, Long id, Context context) {
    	Cursor cursor = selectById(table, column, id, context);
    	if (cursor.moveToFirst()) {
    		return (cursor.getLong(0));
    	}
		return null;
    }
    
    public static Double selectDouble(String table, String column, String id, Context context) {
    	Cursor cursor = selectById(table, column, id, context);
    	if (cursor.moveToFirst()) {
    		return (cursor.getDouble(0));
    	}
		return null;
    }
    
    public static Cursor selectById(String table, String column, Long id, Context context) {
		// Converts the Long to text; a null id becomes the text null, so the WHERE clause matches
		// no row.
		return selectById(table, column, id + Util.BLANK_STRING, context);
    }
    
    public static Cursor selectById(String table, String column, String id, Context context) {
    	// The id is appended unquoted, so it must be a number; table and column names are inserted
    	// as given.
    	Cursor cursor = new DBDataStorage(context).executeQuery(
			"SELECT " + column + " FROM " + table + " WHERE _id = " + id
		);
    	return cursor;
    }
    
	/******************************************************
	 * LOGGING
	 ******************************************************/

	public static void log(String message) {

	}

	public static void logException(Object clazz, String message,
			Exception exception) {

	}

	public static void logInfo(String message, String ret) {

	}

	public static void log(Class<DateTimeUtil> class1, String string) {

	}

	private static void rotateToLandScape(Bitmap bitmap) {

	}

	public static void showMsg(int msgRes, Context context) {
		showMsg(context.getString(msgRes), context);
	}
	
    public static void showMsg(String msg, Context context) {
    	Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
    	// Custom gravity and text size are only applied below API level R; the cast assumes the
    	// default toast view is a LinearLayout whose first child is the message TextView.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
	    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    	LinearLayout group = (LinearLayout) toast.getView();
	    	TextView messageTextView = (TextView) group.getChildAt(0);
	    	messageTextView.setTextSize(30);
    	}
    	toast.show();
    }
    

    public static boolean isEqual(Object left, Object right) {
    	if (left == null && right == null) {
    		return true;
    	}
		if (left != null && right != null & left.equals(right)) {
			return true;
		}
    	return false;
    }

    public static boolean isEqualLong(Object newMerId, Object merId) {
    	
    	// Arguments must be Long or null; zero is treated as null, so 0 and null compare equal
    	// while 0 and 5 do not.
    	if (newMerId != null && ((Long) newMerId) == 0)
    		newMerId = null;
    	if (merId != null && ((Long) merId) == 0)
    		merId = null;

    	return isEqual(newMerId, merId);
    }

	/**
	 * Creates ImageDO dataobject from path string - method is also used for photo saving
	 * @param path
	 * @return
	 */
	public static ImageDO createImageDO(String path) {
		ImageDO imageDO = new ImageDO();
		try {
			// TAG_IMAGE_LENGTH is the EXIF image height, read as 0 when the tag is absent; a zero
			// size skips rescaling.
			ExifInterface exifInterface = new ExifInterface(path);
			imageDO.size = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
			imageDO.path = path;
			// naz keeps the full file name after the last slash, extension included; with no dot,
			// lastIndexOf gives -1, typeStart is 0 and type stays null.
			imageDO.naz = path.substring(path.lastIndexOf("/")+1);
			int typeStart = path.lastIndexOf(Util.DOT_STRING.charAt(0))+1;
			imageDO.type = typeStart > 0 ? path.substring(typeStart) : null;

			// On API level Q and later, images larger than 1200 pixels on a side are rescaled and
			// written back over the same path as PNG data; getScaledBitmap returns null when no
			// scaling is needed, and saveBitmap then does nothing.
			if (imageDO.size > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Bitmap bitmap = getScaledBitmap(path);
				saveBitmap(bitmap, path);
			}

            // EXIF is read again after the possible rewrite, so encoded_size reflects the file as
            // it is now stored.
            exifInterface = new ExifInterface(path);
            imageDO.encoded_size = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
		} catch (IOException e) {
			// On an IOException the partly filled ImageDO is still returned.
			Log.info(Util.class, "No such file - " + path);
		}

		return imageDO;
	}
    
    /**
     * Builds the gallery file path of the image, keeping the extension of its current path.
     */
    public static String getImagePath(Context context, ImageDO imageDO) {
    	String dirPath = FileUtil.getImageGalleryDir(context, imageDO.idtzav);
    	// The extension is taken with its dot from the current path, so path /tmp/a.jpg and naz b
    	// give the gallery dir followed by b.jpg; a path without a dot makes substring throw.
    	String filePath = imageDO.path.substring(imageDO.path.lastIndexOf('.'));
    	String path = dirPath + imageDO.naz + filePath;
    	return path;
    }

	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect; a false result is only
			// logged.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				Log.info(Util.class, "Bitmap compressed/saved successfully.");
			} else {
				Log.info(Util.class, "WARNNING: Bitmap was NOT compressed/saved successfully!");
			}
		} catch (IOException e) {
			Log.info(Util.class, e.getMessage());
		} finally {
			// The stream is closed even after a failed write; close errors are logged, not thrown.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.exception("Util.saveBitmap", e);
			}
		}
	}

    /**
     * Returns the stored image as a Base64 encoded PNG.
     */
    public static String encodeImage(Long idimg, Context context) {
    	String encoded = null;
    	// Returns null when no CRM_IMAGES row has the id.
    	Cursor cursor = Util.selectById("CRM_IMAGES", "PATH", idimg, context);
    	if (cursor.moveToFirst()) {
    		String path = cursor.getString(0);
			// The image is decoded to fit 1200x1200 and re-encoded as PNG, so the Base64 text is
			// not the original file bytes; CRLF makes encoded lines end in CR LF.
			Bitmap bitmap = getBitmap(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
			encoded = Base64.encodeToString(baos.toByteArray(), Base64.CRLF);
    	} 
    	return encoded;
    }

    /**
     * Writes the Base64 content of the image to the gallery and registers it in the database.
     */
    public static boolean decodeImage(ImageDO imageDO, EsoCRMActivity activity) {
        imageDO.path = Util.getImagePath(activity, imageDO);
        // Canonical-path check that the built path stays inside the gallery directory of the
        // image's idtzav; a name such as ../x resolves outside it and is rejected before anything
        // is written.
        if (!isInsideDir(FileUtil.getImageGalleryDir(activity, imageDO.idtzav), imageDO.path)) {
            Log.info(Util.class, "Invalid image path - " + imageDO.path);
            return false;
        }

        byte[] decodedByte = Base64.decode(imageDO.content, Base64.CRLF);
        BufferedOutputStream bos = null;
        try {
            File file = new File(imageDO.path);
            // Creates missing directories before writing; an existing file at the path is
            // overwritten.
            file.getParentFile().mkdirs();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(decodedByte);
            bos.flush();
        } catch (IOException e) {
            Log.exception(Util.class, e);
            return false;
        } finally {
            try {
                if (bos != null) {
	                bos.close();
                }
            } catch (IOException e) {
                Log.exception(Util.class, e);
                return false;
            }
        }
        // The row is inserted only after the file was written and closed; any earlier failure
        // returns false without touching the table.
        DBDataStorage dbDatastorage = new DBDataStorage(activity);
        // The new _ID is MAX(_ID)+1 computed inside the insert; text values go through
        // sqlEscapeString, where a null field becomes the quoted text null, while idp and size are
        // inserted unquoted.
        String sql =
            "INSERT INTO CRM_IMAGES (" +
                "_ID, " +
                "IDTZAV, " +
                "IDP, " +
                "NAZ, " +
                "KOD, " +
                "PATH, " +
                "SIZE, " +
                "IDUSER, " +
                "STAMP" +
            ") VALUES ( (SELECT MAX(_ID)+1 FROM CRM_IMAGES) ," +
				DatabaseUtils.sqlEscapeString(String.valueOf(imageDO.idtzav)) + ", "  +
                imageDO.idp + ", " +
                DatabaseUtils.sqlEscapeString(String.valueOf(imageDO.naz)) + ", " +
                DatabaseUtils.sqlEscapeString(String.valueOf(imageDO.kod)) + ", " +
                DatabaseUtils.sqlEscapeString(String.valueOf(imageDO.path)) + ", " +
                imageDO.size + ", " +
                activity.getSessionUser().recordId + ", " +
                "datetime('now', 'localtime') ) ";
        dbDatastorage.executeUpdate(sql);
        return true;
    }

	private static boolean isInsideDir(String dirPath, String path) {
		try {
			String dir = new File(dirPath).getCanonicalPath();
			String file = new File(path).getCanonicalPath();
			// Appending a separator keeps a sibling such as /gallery2/x from matching /gallery; an
			// IOException counts as outside.
			return file.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Get File(path) bitmap decoded to fit the desired dimensions.
	 */
	public static Bitmap getBitmap(String path) {
		// Decodes with ScalingUtil FIT against DESIRED_WIDTH and DESIRED_HEIGHT to keep memory use
		// bounded.
		Bitmap bitmap = ScalingUtil.decodeFile(path, DESIRED_WIDTH, DESIRED_HEIGHT, ScalingUtil.ScalingLogic.FIT);
		return bitmap;
	}

	/**
	 * Get File(path) bitmap in scaled dimensions, or null when no scaling is needed.
	 */
	public static Bitmap getScaledBitmap(String path) {
		// Scaling used to prevent OOM
		Bitmap bitmap = ScalingUtil.decodeFile(path, DESIRED_WIDTH, DESIRED_HEIGHT, ScalingUtil.ScalingLogic.FIT);

		// The decoded bitmap may still exceed the bounds, so it is scaled again; otherwise it is
		// recycled and null is returned so callers skip rewriting the file.
		if (bitmap.getWidth() > DESIRED_WIDTH || bitmap.getHeight() > DESIRED_HEIGHT) {
		    bitmap = ScalingUtil.createScaledBitmap(bitmap, DESIRED_WIDTH, DESIRED_HEIGHT, ScalingUtil.ScalingLogic.FIT);
		    return bitmap;
		}
		bitmap.recycle();
		bitmap = null;
		return null;
	}
	
    /**
     * Generates the next order number of the user.
     * 
     * @param user
     * @param storage
     * @return
     */
    public static String getCisDP(UserDO user, DBDataStorage storage) {
        String cisDP = null;
        // Highest of the user's LASTOBJ and the CISDP numbers of the user's orders, compared as
        // text; numbers have the form kod, then yyyyMMdd, then a two-digit counter.
        Cursor cursorObj = storage.executeQuery(
            "SELECT MAX(LASTOBJ) CISOBJ " +
            " FROM ( "+
            "\tSELECT LASTOBJ "+
            "\tFROM CRM_USER "+
            "\tWHERE _ID = " + user.recordId + " "+
            "\tUNION "+
            "\tSELECT CISDP "+
            "\tFROM CRM_OBJ" +
            "  WHERE IDUSER = "+ user.recordId + ") "
        );
        // when the last number is not from today, it is looked up in the orders
        boolean select = true;
        if (cursorObj.moveToNext()) {
            String lastObj;
            lastObj = cursorObj.getString(0);
            // A missing number or one whose date part is not today falls through to the CRM_OBJ
            // lookup below; select starts as true, so a cursor with no row does the same.
            if ((lastObj == null || lastObj.equals("")) ||
                    !checkDate(user.kod.length(), lastObj)) {
                select = true;
            }
            else {
                // Increments the last two characters as the counter and pads with a zero below 10:
                // for kod AB and last number AB followed by today's date and 07 the result ends in
                // 08, and 09 becomes 10.
                int index = lastObj.length() - 2;
                String objPrefix = lastObj.substring(0, index);
                Integer len = Integer.parseInt(lastObj.substring(index));
                len = len + 1;
                cisDP = objPrefix + (len >= 10 ? BLANK_STRING : ZERO_INTEGER) + len.toString();
                select = false;
            }
        }
        if (select) {
            cursorObj.close();
            String dataPart = new SimpleDateFormat("yyyyMMdd").format(DateTimeUtil.getSystemDate());
            // Takes the part after kod, date plus counter, of today's orders matching kod and
            // date, and adds 1 numerically, which raises the counter within that number.
            cursorObj = storage.executeQuery(
                "select max(SUBSTR(cisDP,"+(user.kod.length()+1)+"))+1 "+
                "from crm_obj" +
                " where cisDP like '"
				+user.kod+dataPart+"%'"
			);
            try {
                cursorObj.moveToFirst();
                if (cursorObj.isAfterLast()) {// new user
                    cisDP = null;
                }
                else {
                    String max = cursorObj.getString(0);
                    // No order today: the counter starts at 01, giving kod + date + 01.
                    if (max == null) {// new object for new user that is not new
                        max = ZERO_INTEGER + ONE_INTEGER.toString();
                        cisDP = user.kod + dataPart + max; 
                    }
                    else {
                        // max already holds date and counter, so only kod is prepended.
                        cisDP = user.kod + max;
                    }
                }
            } catch (Exception e) {
                // Any failure during the lookup yields null.
                android.util.Log.i("DetObj", "Chyba pri generovani cisla objednavky");
                cisDP = null;
            }
            finally {
                cursorObj.close();
            }
        }
        return cisDP;
    }
    
    /**
     * Checks that the date part of the order number is today.
     */
    private static boolean checkDate(int indexFrom, String lastObj) {
        // Takes the text between the user code and the final two counter digits; lastObj must be
        // at least kod length plus two characters long or substring throws.
        String date = lastObj.substring(indexFrom, lastObj.length() - 2);
        return date.equals(new SimpleDateFormat("yyyyMMdd").format(DateTimeUtil.getSystemDate()));
    }

	public static List<Long> selectId(String table, String[] col, String[] val, Context context) {
		DBDataStorage storage = new DBDataStorage(context);
		String query = "SELECT _ID FROM " + table + " WHERE ";
		// Pairs col[i] = val[i] up to the shorter array and joins them with AND; values are
		// inserted verbatim, so text values must carry their own quotes.
		for (int i = 0; i < col.length && i < val.length; i++) {
			query += col[i] + " = " + val[i].toString();
			if (i + 1 < col.length && i + 1 < val.length) {
				query += " AND ";
			}
		}
		Cursor cursor = storage.executeQuery(query);
		List<Long> idList = new ArrayList<Long>();
		// Collects every matching _ID; the list is empty when nothing matches.
		if (cursor.moveToFirst()) {
			do {
				idList.add(cursor.getLong(0));
			} while (cursor.moveToNext());
		}
		return idList;
	}

	/**
     * Sets the default loktyd, falling back to the CRM one.
     *
     * @param transfer
     * @param activity
     * @return
     */
    public static DataTransfer setDefaultLoktyd(DataTransfer transfer, Activity activity, String fieldPrefix) {
        DBDataStorage storage = new DBDataStorage(activity);
        // The first row flagged PDEF = Y wins; only when none exists is the row with KTYD CRM
        // used, and with neither the transfer is returned unchanged.
        Cursor cursor = storage.executeQuery("SELECT _ID, KTYD FROM " +
        		"CRM_LOKTYD WHERE PDEF = '" + TRUE_STRING + "'"
        );
        if (cursor.moveToFirst()) {
            // Field names are built from fieldPrefix, so the same helper fills idloktyd and loktyd
            // for different prefixes.
            transfer.setObjValue(fieldPrefix + "idloktyd", cursor.getLong(0));
            transfer.setObjValue(fieldPrefix + "loktyd", cursor.getString(1));
        }
        else {
        	cursor = storage.executeQuery("SELECT _ID, KTYD FROM " +
            		"CRM_LOKTYD WHERE KTYD = 'CRM'"
            );
        	if (cursor.moveToFirst()) {
	            transfer.setObjValue(fieldPrefix + "idloktyd", cursor.getLong(0));
	            transfer.setObjValue(fieldPrefix + "loktyd", cursor.getString(1));
        	}
        }
        return transfer;
    }
    
	/**
     * Sets the first loktyd marked for complaints.
     *
     * @param transfer
     * @param activity
     * @return
     */
    public static DataTransfer setDefaultLoktydRek(DataTransfer transfer, Activity activity, String fieldPrefix) {
        DBDataStorage storage = new DBDataStorage(activity);
        // Picks the PREK = Y row that comes first in KTYD order; with none, transfer is left
        // unchanged.
        Cursor cursor = storage.executeQuery("SELECT _ID, KTYD FROM " +
        		"CRM_LOKTYD WHERE PREK = '" + TRUE_STRING + "'"
        		+ " ORDER BY KTYD"
        );
        if (cursor.moveToFirst()) {
            transfer.setObjValue(fieldPrefix + "idloktyd", cursor.getLong(0));
            transfer.setObjValue(fieldPrefix + "loktyd", cursor.getString(1));
        }
        return transfer;
    }
    
	/**
     * @param value
     * @return
     */
    public static BigDecimal stringToBigDecimal(String value) {
    	// Null or empty input gives zero.
    	if (value == null || value.length() == 0) {
    		value = "0";
    	}
    	// Normalizes grouping and decimal marks, so 1 234,50 written with a non-breaking space
    	// becomes 1234.50; other non-numeric text makes BigDecimal throw NumberFormatException.
    	value = value.replace(SPACE_160_CHAR, ' ');
    	value = value.replaceAll(SPACE_STRING, BLANK_STRING);
    	value = value.replace(',', '.');
    	return new BigDecimal(value);
    }

    public static boolean isDownloadManagerAvailable(Context context) {
        // DownloadManager exists from API level 9 (GINGERBREAD) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return true;
        }
        return false;
    }

    public static void reverseVisibility(View view) {

    	if (view == null) {
    		return;
    	}

    	// Toggles between VISIBLE and GONE; an INVISIBLE view becomes VISIBLE.
    	if (view.getVisibility() == View.VISIBLE) {
    		view.setVisibility(View.GONE);
    	} else {
    		view.setVisibility(View.VISIBLE);
    	}

    }

	public static boolean isAppInstalled(String uri, Context context) {

	    PackageManager packageManager = context.getPackageManager();
	    PackageInfo packageInfo;

	    try {
	        // uri is a package name; NameNotFoundException maps to false.
	        packageInfo = packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	    } catch (PackageManager.NameNotFoundException e) {
	        packageInfo = null;
	    }

	    return packageInfo != null;
	}
}
