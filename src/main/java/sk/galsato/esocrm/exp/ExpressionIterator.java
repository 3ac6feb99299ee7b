/*
 * Flattens an expression tree in pre-order when constructed and then hands out each node together
 * with its parent. Tree changes made after construction are not seen. Operator expressions and
 * functions are descended through their argument lists.
 */
package sk.galsato.esocrm.exp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpressionIterator {

    
    /**
     * Holds node and parent alternately, so its size is always even and the root is paired with
     * null.
     */
    private List<Expression> _results = new ArrayList<Expression>();
    
    private Iterator<Expression> _i;
    
    private Expression _parent;
    
    public ExpressionIterator(Expression root) {
        process(null,root);
        _i = _results.iterator();
    }
    
    /**
     * A null node is skipped along with its whole subtree, so null arguments never appear in the
     * walk.
     */
    private void process(Expression parent,Expression element) {
        if (element==null) {
            return;
        }
        else {
            this._results.add(element);
            this._results.add(parent);
        }
        
        if (element instanceof OpExpression) {
            OpExpression exp = (OpExpression)element;
            for (int i=0;i<exp.getArgumentCount();++i) {
                process(exp,exp.getArgument(i));
            }
        }
        else
        if (element instanceof Function) {
            Function f = (Function)element;
            for (int i=0,icnt=f.getArgumentCount();i<icnt;++i) {
                process(f,f.getArgument(i));
            }
        }
    }

    public boolean hasNext() {
        return this._i.hasNext();
    }
    
    /**
     * Consumes two entries per call; getParent returns the parent of the node last returned, and
     * null for the root or before any call.
     */
    public Expression next() {
        Expression ret = this._i.next();
        this._parent = this._i.next();
        return ret;
    }
    
    public Expression getParent() {
        return this._parent;
    }
}
