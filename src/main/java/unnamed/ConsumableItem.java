/*
 * Drink item fixed at category 2 and weight 10; getName appends "X" and the count when it is
 * positive (count 3 gives the title plus "X3"), and withCount returns a fresh copy holding a new
 * count.
 */
package unnamed;

public final class ConsumableItem extends Item {      // 饮品      
	public ConsumableItem() {
		category = 2;	    // 物品类型
		weight = 10;	// 重量
	}
	
	// 获取显示名称，数量大于0时附带数量
	public final String getName() {
		return title + (count > 0 ? "X"+count : "");
	}
	
	public final Item withCount(int count) {
		ConsumableItem item = new ConsumableItem();
		item.id = this.id;    
		item.count = count;
		item.title = this.title;
		item.weight = this.weight; 
		item.description = this.description;
		item.slot = this.slot;   // 子类型
		item.kind = this.kind;    // 种类
		return item;
	}
}
