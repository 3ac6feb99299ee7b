package sk.galsato.esocrm.detail;

/**
 * Konstanty akcii, ktore pouzivaju jednotlive detaily.
 */
public interface DetailActionConst {
	
	/**
	 * These strings are matched exactly in onSubmit and init; changing a value changes which
	 * branch runs.
	 */
	public static final String CANCEL_ACTION="$cancel";
	public static final String CLEAR_ACTION="$clear";	
	public static final String DELETE_ACTION="$delete";
	public static final String INSERT_ACTION="$insert";
	public static final String INSERT_ACTION_FROM_TREE="$insertFromTree";
	public static final String COPY_ACTION = "$copy";
	public static final String COPY_ACTION_FROM_TREE = "$copyFromTree";
	public static final String SHOW_ACTION="$show";
	public static final String SIGN_DOC_ACTION="$signDoc";	
	public static final String UPDATE_ACTION="$update";
	public static final String UPDATE_ACTION_FROM_TREE="$updateFromTree";
	public static final String REFRESH_ACTION= "$refresh";
	public static final String MASS_CHANGE_ACTION="$massChange";
	public static final String CANCEL_DOC_ACTION="$cancelDoc";
	public static final String NEXT_ACTION = "$next";
	public static final String OPRAVNY_DOKLAD_ACTION = "$opradok";
	public static final String RESPONSE_ACTION = "$response";
	public static final String INSERT_PROD_DISCOUNT_ACTION = "$insert_prod_discount";
	public static final String PROD_DISCOUNT_ACTION = "$prod_discount";
	
	/**
	 * Vstupny zoznam poloziek detailu, ktore sa maju nacitat.
	 */
	public static final String ITEMS = "$items";
	
	/**
	 * Konstanta <code>IDC</code> reprezentuje nazov polozky, do ktorej sa uchovava selectovacie id.
	 */ 
	public static final String IDC = "$idc";
	
	/**
	 * Konstantu akcie detailu pouziva klient
	 * */
	public final static String ACTION="action";		
}
