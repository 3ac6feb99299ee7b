/*
 * Holds one customer record: identity, address, contact, payment and turnover figures, coordinates
 * and visit dates. Apart from the element name "Zakaznik" and a short debug string, it has no
 * behaviour.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;
import java.util.Calendar;

public class ZakaznikDO extends BaseDO {
	/**
	 * Same value as UniversalDO's; Java checks this number per class, so the match has no effect.
	 */
	private static final long serialVersionUID = 5782692098439340487L;
	public Long idKoz;
	public Long idOrg;
	public Long survey_id;
	public String ici;
	public String mto;
	public String naz;
	public String crmonKod;
	public String adr;
	public String odb;
	public String spUhr;
	public String den;
	public String tel1;
	public String tel2;
	public String fn;
	public String kplp;
	public String toler;
	/**
	 * The int counters default to 0 rather than null, so a missing value reads the same as zero.
	 */
	public int zla;
	public String spec;
	public int prir;
	public String pkplpchg;
	public int pohl;
	public int pohlSpl;

	public int spl;
	public int ulCel;
	public int ulSpl;
	public String ulc;

	/**
	 * Turnover amounts, coordinates and idLops are BigDecimal and may be null; compare them with
	 * compareTo, since equals also checks scale.
	 */
	public BigDecimal obratMes;
	public BigDecimal obratMes2;
	public BigDecimal obratRok;
	public String stav;
	public String psaldo;
	public String kplpNaz;
	public String odbNaz;
	public BigDecimal latitude;
	public BigDecimal longitude;
	public Calendar dtDod;
	public Calendar dtVisit;
	public String idokr;
	public String kpc;
	public String prc;
	public BigDecimal idLops;
	public String rozvozDni;
	public int pocNeuhr;

	@Override
	public String toString() {
		// Prints only ici, naz and recordId so that log lines stay short.
		return "ZakaznikDO [ici=" + ici + ", naz=" + naz + ", recordId="
				+ recordId + "]";
	}

	@Override
	public String getItemElement() {
		return "Zakaznik";
	}

}
