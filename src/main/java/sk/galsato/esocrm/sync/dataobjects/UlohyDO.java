/*
 * Carries one task record: the people who assigned it and are solving it (id, first name, surname,
 * flag), its type and status, three dates and two descriptions. Apart from the element name
 * "Ulohy" and a debug string, it has no behaviour.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;
import java.util.Calendar;

public class UlohyDO extends BaseDO implements Serializable {

	private static final long serialVersionUID = -2858495392740335539L;

	public Long eso_id;

	public Long idkpo;

	public Long idkoszad;

	public Long idkosries;

	public String riesmno;

	public String riesprz;

	/**
	 * Primitive booleans default to false, so an unset flag cannot be told apart from an explicit
	 * false.
	 */
	public boolean riesneev;
	public String typ;

	public String sts;

	public String zadmno;

	public String zadprz;

	public boolean zadneev;

	/**
	 * Calendar fields may be null and are printed by toString through Calendar.toString, which
	 * dumps all calendar fields rather than a short date.
	 */
	public Calendar dtzad;

	public Calendar dtpoz;

	public Calendar dtukon;

	public String popis;
	public String ppopis;

	@Override
	public String toString() {
		// Leaves out ppopis; recordId and operation from the base class are not printed either.
		return "UlohyDO [eso_id=" + eso_id + ", 'typ=" + typ + ", sts=" + sts
				+ ", idkpo=" + idkpo + ", idkoszad=" + idkoszad + ", zadmno="
				+ zadmno + ", zadprz=" + zadprz + ", zadneev=" + zadneev
				+ ", idkosries=" + idkosries + ", riesmno=" + riesmno
				+ ", riesprz=" + riesprz + ", riesneev=" + riesneev
				+ ", riesneev=" + riesneev + ", dtzad=" + dtzad + ", dtpoz="
				+ dtpoz + ", dtukon=" + dtukon + ", popis=" + popis + "]";
	}

	@Override
	public String getItemElement() {
		return "Ulohy";
	}

}
