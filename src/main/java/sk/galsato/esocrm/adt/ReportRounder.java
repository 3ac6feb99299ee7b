package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

/**
 *
 * Zaokruhlovacia trieda, ktora sluzi na zaokruhlovanie v reportoch
 * Je konstruovana s danou presnostou
 *
 *
 */
public class ReportRounder extends HalfUpRounder {
  int _precission;
  /**
   * Private so a precision must always be given; otherwise it would be 0.
   */
  private ReportRounder() {
    // NO INIT
  }

  public ReportRounder(int precission) {
    _precission = precission;
  }
  
  /**
   * Public here, widening the protected method inherited from the base.
   */
  public int getDefaultPrecision() {
    return _precission;
  }
  
  public int roundingMode() {
    return BigDecimal.ROUND_HALF_UP;
  }
}
