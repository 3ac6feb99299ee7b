/*
 * A single shared factory that builds Code values. Each call returns a new Code, and a null type
 * or id fails with NullPointerException before the Code constructor makes its own check.
 */
package sk.galsato.esocrm.text;

import java.util.Objects;

public class CodeFactory {

	private static CodeFactory instance = new CodeFactory();

	public static CodeFactory getInstance() {
		return instance;
	}

	private CodeFactory() {
	}

	public Code getCode(String codeType, String codeId) {
		Objects.requireNonNull(codeType, "Type is null");
		Objects.requireNonNull(codeId, "Id is null");
		Code code = new Code(codeType, codeId);
		return code;
	}
}
