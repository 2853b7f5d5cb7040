/*
 * Names the row a selector sits in and gives the slot number where that row starts for a given
 * inventory size.
 */
package nl.cytavio.dtltraders.guis.tradegui;

public enum SelectorPosition {

	TOP("top"),
	BOTTOM("bottom");

	public final String configName;

	public static SelectorPosition getByConfigName(String name) {
		for (SelectorPosition sp : values()) {
			// Matches either the config name or the constant name, ignoring case; anything else,
			// null included, gives null.
			if (sp.configName.equalsIgnoreCase(name) || sp.name().equalsIgnoreCase(name)) {
				return sp;
			}
		}
		return null;
	}

	private SelectorPosition(String configName) {
		this.configName = configName;
	}

	public int calculateSlotAddition(int inventorySize) {
		switch (this) {
		case TOP:
			return 0;
		case BOTTOM:
			// For 27 slots this gives 18, the first slot of the last row.
			return (inventorySize - 9);
		default:
			throw new UnsupportedOperationException("SwitchPosition not implemented.");
		}
	}

}
