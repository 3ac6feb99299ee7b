/*
 * Holds the configuration of one detail form, identified by the id given to the constructor. It
 * keeps fetch openers in two maps, one by name and one by fetch field, ordered lists of complete
 * and select infos, and IP infos per field name. Each collection is created on its first add. So
 * lookups by key return null or false before that, while getFetches, getIPInfos and the index
 * getters need at least one matching add first.
 */
package sk.galsato.esocrm.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailInfo implements Serializable {

  private String detailId;

  /**
   * Keyed by FetchOpen.getName; a later fetch with the same name replaces the earlier one here.
   */
  private Map _fetchesByName; // name -> FetchOpen

  /**
   * Keyed by FetchOpen.getFetchField, the map that getFetchForField searches.
   */
  private Map _fetchesByField; // FetchField -> FetchOpen

  private List _completeInfos; // CompleteInfo ...

  private List _selectInfos; // SelectInfo ...

  private Map _ipInfo; // IPInfo

  public DetailInfo(String detailId) {
    this.detailId = detailId;
  }

  /**
   * Files the fetch under both keys, so its fetch field should be set before this call. A
   * duplicate name or field replaces the entry only in the map where the key repeats.
   */
  public void addFetch(FetchOpen fetchOpen) {
    if (_fetchesByName == null)
      this._fetchesByName = new HashMap();
    if (_fetchesByField == null)
      this._fetchesByField = new HashMap();

    _fetchesByName.put(fetchOpen.getName(), fetchOpen);
    _fetchesByField.put(fetchOpen.getFetchField(), fetchOpen);
  }

  public FetchOpen getFetch(String name) {
    if (_fetchesByName == null)
      return null;
    return (FetchOpen) _fetchesByName.get(name);
  }

  public Collection getFetches() {
    return _fetchesByName.values();
  }

  public void addCompleteInfo(CompleteInfo completeInfo) {
    if (_completeInfos == null) {
      _completeInfos = new ArrayList();
    }
    _completeInfos.add(completeInfo);
  }

  public CompleteInfo getCompleteInfo(int i) {
    return (CompleteInfo) _completeInfos.get(i);
  }

  public Collection getCompleteInfos() {
    // Returns the stored list itself, so changes made by the caller show up here.
    return _completeInfos == null ? null : _completeInfos;
  }

  public void addSelectInfo(SelectInfo selectInfo) {
    if (_selectInfos == null) {
      _selectInfos = new ArrayList();
    }
    _selectInfos.add(selectInfo);
  }

  public SelectInfo getSelectInfo(int i) {
    return (SelectInfo) _selectInfos.get(i);
  }

  public Collection getSelectInfos() {
    return _selectInfos == null ? null : _selectInfos;
  }

  /**
   * Returns null both when no fetch was added and when no fetch has this fetch field.
   */
  public FetchOpen getFetchForField(String fetchRecordId) {
    FetchOpen open = null;
    if (_fetchesByField != null)
      open = (FetchOpen) _fetchesByField.get(fetchRecordId);
    return open;
  }

  public boolean isIP(String fieldName) {
    if (this._ipInfo == null)
      return false;
    return this._ipInfo.containsKey(fieldName);
  }

  public IPInfo getIPInfo(String fieldName) {
    if (this._ipInfo == null)
      return null;
    return (IPInfo) this._ipInfo.get(fieldName);
  }

  public void addIPInfo(String fieldName, IPInfo ipInfo) {
    if (this._ipInfo == null)
      this._ipInfo = new HashMap();
    this._ipInfo.put(fieldName, ipInfo);
  }

  public Collection getIPInfos() {
    return this._ipInfo.values();
  }

}
