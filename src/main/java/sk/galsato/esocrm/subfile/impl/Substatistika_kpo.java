/*
 * Subclass of Substatistika whose overrides only delegate to it, so the same REP and idkpo filters
 * apply unchanged.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import sk.galsato.esocrm.subfile.InitRequest;

public class Substatistika_kpo extends Substatistika {

    @Override
    public void init(Activity view, InitRequest request, String viewName) {
        super.init(view, request, viewName);
    }

    @Override
    protected void initExpression() {
        super.initExpression();
    }
}
