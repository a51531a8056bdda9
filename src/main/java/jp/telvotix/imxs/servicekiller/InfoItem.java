package jp.telvotix.imxs.servicekiller;

/**
 * One row of the service details: a field name and its value, which may be null.
 */
public class InfoItem {
	private String field;
	private String value;

	public InfoItem(String field, String value) {
		this.field = field;
		this.value = value;
	}

	public String getField() { return this.field; }
	public String getValue() { return this.value; }
}
