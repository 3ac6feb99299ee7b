package sk.galsato.esocrm;

import android.content.Context;

import sk.galsato.esocrm.util.StringUtil;

public class Variants {

    public static final String DELIMETER = ",";
    public static final String INVERSE_SIGN = "-";
    public static final String SHP = "SHP";
    public static final String CIMBALAK = "CIMBALAK";
    public static final String NORD = "NORD";
    public static final String MAXSPORT = "MAXSPORT";
    public static final String HTS = "HTS";
    public static final String TAURIS ="TAURIS";
    public static final String BERTO = "BERTO";
    public static final String JAROVIT = "JAROVIT";
    public static final String JAROVIT_EXT = "JAROVIT_EXT";
    public static final String MECOM ="MECOM";
    public static final String RYBAKE="RYBAKE";
    public static final String VIJOFEL = "VIJOFEL";
    public static final String ITALMARKET = "ITALMARKET";
    public static final String LOCALHOST = "LOCALHOST";
    public static final String LOCALITAL = "LOCALITAL";
    public static final String DEMO = "DEMO";

    /**
     * True when the stored variant setting equals DEMO.
     */
    public static boolean isDemoVariant(Context context){
        return isVariant(context, DEMO);
    }

    /**
     * Metoda kontrola, či aktuálny variant spĺňa niektorý z variantov uvedených v variantList parametri
     * Pokiaľ prvý variant v parametri variantList začína pomlčkou "-", tak to považujeme
     * že ide o zoznam variantov, ktoré NEMAJÚ byť dane a teda v takom prípade metoda pre variant zo zoznamu vráti false.
     */
    public static boolean isVariant(Context context, String variantList)
    {
        // Each comma-separated entry is compared exactly, with no trimming, so "A, B" does not
        // match variant "B".
        String[] list = StringUtil.split(variantList,DELIMETER);
        String currentVariant = GlobalSettings.loadSetting(context,GlobalSettings.PARAM_KEYS.VARIANT);
        boolean result = false;

        // Only the first entry decides the mode; a leading "-" there strips the first character
        // from every entry, marked or not.
        boolean isListOfInverseVariants = (list != null && list.length > 0) && list[0].startsWith(INVERSE_SIGN);

        if(isListOfInverseVariants){
            // In inverse mode an unlisted variant passes, so the default flips to true.
            result = true;
        }
        //zastupny priznak ALL pre vsetky varianty s danym scenarom
        for (String variant : list)
        {
            //ak zadany zoznam variantov neobsahuje znamienko mala pomlcka tak to znamena ze su to varianty, ktore aktualny varian moze mat.
            //ak zadany zoznam variantov obsahuje na zaciatku znamienko mala pomlcka tak to znamena ze su to varianty, ktore aktualny varian nesmie mat.
            if(isListOfInverseVariants)
            {
                variant = variant.substring(1);
            }
            // The entry "ALL" matches any variant, including a missing setting; in inverse mode
            // "-ALL" therefore always yields false.
            if ( (variant != null && currentVariant != null && currentVariant.equals(variant)) || "ALL".equals(variant))
            {
                return !isListOfInverseVariants;
            }
        }
        return result;
    }

    public static String getVariant(Context context){
        return GlobalSettings.loadSetting(context,GlobalSettings.PARAM_KEYS.VARIANT);
    }

    /**
     * Exact membership test of pVariant in the comma-separated pVariants; blank or null input on
     * either side gives false.
     */
    public static boolean evaluateVariant(final String pVariants, final String pVariant) {

        boolean lv_result = false;

        if(!StringUtil.isNullOrBlank(pVariant) && !StringUtil.isNullOrBlank(pVariants)){

            String[] lv_array = StringUtil.split(pVariants, Variants.DELIMETER);

            for(int i=0; i<lv_array.length; i++){

                if(lv_array[i].equals(pVariant)){
                    lv_result = true;
                    break;
                }
            }

        }

        return lv_result;
    }
}
