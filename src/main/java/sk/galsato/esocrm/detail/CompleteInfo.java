package sk.galsato.esocrm.detail;

//attribut ktory sluzi ako referencia na iny atribut z ineho suboru, ktory musi existovat
//je to nieco ako referencna integrita ale apliakcna
public class CompleteInfo  extends SelectInfo {

	
}
