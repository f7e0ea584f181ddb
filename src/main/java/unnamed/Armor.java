package unnamed;

/**
 * Item of the fourth table (type 3): the shop list and the reward items.
 */
public final class Armor extends Item {
	public Armor() {
		category = 3;
	}

	// e.g. title "Jade" with count 2 shows as "JadeX2"; a zero count shows the bare title.
	public final String getName() {
		return title + (count > 0 ? "X" + count : "");
	}

	/**
	 * Returns a new Armor with every field copied except the count; the item it is called on keeps
	 * its own count.
	 */
	public final Item withCount(int count) {
		Armor item = new Armor();
		item.id = this.id;
		item.count = count;
		item.title = this.title;
		item.description = this.description;
		item.weight = this.weight;
		item.slot = this.slot;
		item.kind = this.kind;
		item.color = this.color;
		return item;
	}
}
