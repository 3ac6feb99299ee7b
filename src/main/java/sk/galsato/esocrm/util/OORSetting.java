/*
 * Holds a setting made of four Long ids (idOrg, idOkr, idRok, idObl), their matching display
 * strings and an optional User. Identity rests on the ids alone: equals and hashCode read only the
 * four ids, so two settings whose ids match are equal even when their names or users differ.
 * Externalization writes the ids, then the names, then a one-byte marker telling whether User data
 * follows, and readExternal must consume exactly that sequence. toSystemString and valueOf give a
 * semicolon-separated text form of the ids that round-trips when all four ids are non-null.
 */
package sk.galsato.esocrm.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.util.StringTokenizer;

public final class OORSetting implements Externalizable, Cloneable {
public OORSetting() {}

public OORSetting(Long idOrg, Long idOkr, Long idRok) {
  // When only three ids are given, idObl defaults to Util.ZERO_LONG.
  this(idOrg, idOkr, idRok, Util.ZERO_LONG);
}

public OORSetting(Long idOrg, Long idOkr, Long idRok, Long idObl) {
  setIdOrg(idOrg);
  setIdOkr(idOkr);
  setIdRok(idRok);
  setIdObl(idObl);
}

@Override
public Object clone() {
  try {
    OORSetting clone = (OORSetting)super.clone();

    // super.clone copies field references, so the copied user reference is replaced with whatever
    // user.clone() returns; a null user stays null.
    clone.setUser(user == null ? null : (User)user.clone());
    return clone;
  } catch (CloneNotSupportedException ce) {
    // The class implements Cloneable, so super.clone does not throw here; the checked exception is
    // only rewrapped as unchecked.
    throw new RuntimeException(ce.getMessage());
  }
}

@Override
public boolean equals(Object obj) {
  if (!(obj instanceof OORSetting))
    return false;
  else
    return equalsByIds((OORSetting)obj);
}

private boolean equalsByIds(OORSetting other) {
  // All four ids must match; org, okr, rok, obl and the user take no part in the comparison.
  return Util.equalObjects(other.getIdOrg(), idOrg) &&
         Util.equalObjects(other.getIdOkr(), idOkr) &&
         Util.equalObjects(other.getIdRok(), idRok) && 
         Util.equalObjects(other.getIdObl(), idObl);
}

public Long getIdOkr() {
  return idOkr;
}

public Long getIdOrg() {
  return idOrg;
}

public Long getIdRok() 
{
  return idRok;
}

public Long getIdObl() 
{
  return idObl;
}


public String getOkr() {
  return okr;
}

public String getOrg() {
  return org;
}

public String getRok() 
{
  return rok;
}

public String getObl() 
{
  return obl;
}

public User getUser() {
  return user;
}

@Override
public int hashCode() {
  // Sums the int value of each non-null id, which keeps equal settings at equal hashes because
  // only the ids feed in; for example, ids 5, 3, 2020 and 0 give 2028. An overflowing sum wraps
  // around.
  int h = 0;

  if (idOrg != null)
    h += idOrg.intValue();

  if (idOkr != null)
    h += idOkr.intValue();

  if (idRok != null)
    h += idRok.intValue();

  if (idObl != null)
    h += idObl.intValue();


  return h;
}

public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
  idOrg = (Long)in.readObject();
  idOkr = (Long)in.readObject();
  idRok = (Long)in.readObject();
  idObl = (Long)in.readObject();

  org = (String)in.readObject();
  okr = (String)in.readObject();
  rok = (String)in.readObject();
  obl = (String)in.readObject();

  // The marker byte written by writeExternal decides whether User fields follow in the stream.
  byte userExists = in.readByte();

  // 'p' means no user was written; 's' means User.readExternal must read the user's fields next;
  // any other byte means the stream is out of step.
  if (userExists == 'p')
    user = null;
  else if (userExists == 's') {
    user = new User();
    user.readExternal(in);
  } else
    throw new StreamCorruptedException();
}

public void setIdOkr(Long idOkr) {
  this.idOkr = idOkr;
}

public void setIdOrg(Long idOrg) {
  this.idOrg = idOrg;
}

public void setIdRok(Long idRok) 
{
  this.idRok = idRok;
}

public void setIdObl(Long idObl) 
{
  this.idObl = idObl;
}

public void setOkr(String okr) {
  this.okr = okr;
}

public void setOrg(String org) {
  this.org = org;
}


public void setRok(String rok) 
{
  this.rok = rok;
}

public void setObl(String obl) 
{
  this.obl = obl;
}


public void setUser(User user) {
  this.user = user;
}


@Override
public String toString() 
{
  StringBuffer buf = new StringBuffer(200);

  buf.append("ORG:");
  buf.append(getOrg());
  buf.append("(id = ");
  buf.append(getIdOrg());
  buf.append(')');

  buf.append(" OKR:");
  buf.append(getOkr());
  buf.append("(id = ");
  buf.append(getIdOkr());
  buf.append(')');

  buf.append(" ROK:");
  buf.append(getRok());
  buf.append("(id = ");
  buf.append(getIdRok());
  buf.append(')');
  
  buf.append(" ");

  if (getUser() != null)
    buf.append(getUser());
  else
    buf.append("User is null");

  // The result lists org, okr and rok with their ids, followed by the user or a note that it is
  // null.
  return buf.toString();
}

public String toSystemString() 
{
  // A null id appears as the text "null", which valueOf cannot parse back.
  return new StringBuffer().append(idOrg).append(';').append(idOkr).append(';').append(idRok).append(';').append(idObl).toString();
}

public String toUserString() 
{
  return new StringBuffer().append(org).append(';').append(okr).append(';').append(rok).append(';').append(obl).toString();
}

public static OORSetting valueOf(String s) 
{
  // Expects the toSystemString layout, for example "7;12;3;0". StringTokenizer skips empty tokens,
  // so fewer than four numbers throws NoSuchElementException, and a non-numeric token throws
  // NumberFormatException. Names and the user are not restored.
  StringTokenizer tokenizer = new StringTokenizer(s, ";");
  Long idOrg = Long.valueOf(tokenizer.nextToken());
  Long idOkr = Long.valueOf(tokenizer.nextToken());
  Long idRok = Long.valueOf(tokenizer.nextToken());
  Long idObl = Long.valueOf(tokenizer.nextToken());

  return new OORSetting(idOrg, idOkr, idRok, idObl);
}

public void writeExternal(ObjectOutput out) throws IOException {
  out.writeObject(idOrg);
  out.writeObject(idOkr);
  out.writeObject(idRok);
  out.writeObject(idObl);

  out.writeObject(org);
  out.writeObject(okr);
  out.writeObject(rok);
  out.writeObject(obl);

  // The marker goes out before any User data so the reader knows whether to call
  // User.readExternal.
  if (user == null)
    out.writeByte('p');
  else {
    out.writeByte('s');
    user.writeExternal(out);
  }
}

private Long idOrg;
private Long idOkr;
private Long idRok;
private Long idObl;

private String org;
private String okr;
private String rok;
private String obl;

private User user;

private static final long serialVersionUID = 5791334283888216091L;
}
