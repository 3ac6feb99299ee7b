/*
 * Filters a statistics list to kod REP and to the idkpo given by the intent's ROWID extra. Each
 * condition is set under its own custom filter key, statistikaKpo and filterStat.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.OpExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.UnExpression;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Subfile;

public class Substatistika extends Subfile {
    @Override
    public void init(Activity view, InitRequest request, String viewName) {
        super.init(view, request, viewName);
        this.initExpression();
    }

    protected void initExpression() {
        // Without a ROWID extra, only rows whose idkpo is null are shown. With one, for example
        // "42", only rows with idkpo 42 remain.
        Long prevId = this.view.getIntent().getStringExtra("ROWID") == null ? null : Long.valueOf(this.view.getIntent().getStringExtra("ROWID"));
        OpExpression expression = new UnExpression(new Reference("idkpo"), Operator.IS_NULL);
        if (prevId != null) {
            expression = new BinExpression(new Reference("idkpo"), new Value(prevId), Operator.EQUAL);
        }
        this.setCustomFilter("statistikaKpo", expression);
        BinExpression expressionFilterStat = new BinExpression(
                new Reference("kod"), new Value("REP"), Operator.EQUAL);
        // Set under its own key, so it applies in addition to the statistikaKpo filter.
        this.setCustomFilter("filterStat", expressionFilterStat);
    }
}
