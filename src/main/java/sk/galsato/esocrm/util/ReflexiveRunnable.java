/*
 * Captures a target, method name, parameter types and arguments as a Runnable. Each run passes
 * them unchanged to ClassUtil.invokeByReflexion.
 */
package sk.galsato.esocrm.util;

/**
 * Runs a method of an object by reflection (see ClassUtil.invokeByReflexion).
 */
class ReflexiveRunnable implements Runnable {

	private final Object object;
	private final String methodName;
	private final Class[] parameters;
	private final Object[] args;

	ReflexiveRunnable(Object object, String methodName, Class[] parameters, Object[] args) {
		this.object = object;
		this.methodName = methodName;
		this.parameters = parameters;
		this.args = args;
	}

	public void run() {
		ClassUtil.invokeByReflexion(object, methodName, parameters, args);
	}
}
