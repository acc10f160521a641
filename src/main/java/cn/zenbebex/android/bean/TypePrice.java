package cn.zenbebex.android.bean;

/**
 * Keeps four price strings and a type name. Fields are public, so direct access and the getters
 * see the same value, and no setter converts or checks its input; prices stay text and need
 * parsing before any arithmetic.
 */
public class TypePrice {

	public String singlePrice; // 机场单程价格
	
	public String roundPrice; // 机场接送往返价格
	
	public String single; // 离我最近的机场单程价格
	
	public String round; // 离我最近的机场往返接送价格
	
	public String typename; // 车型

	public String getRound() {
		return round;
	}

	public void setRound(String round) {
		this.round = round;
	}

	public String getRoundPrice() {
		return roundPrice;
	}

	public void setRoundPrice(String roundPrice) {
		this.roundPrice = roundPrice;
	}

	public String getSingle() {
		return single;
	}

	public void setSingle(String single) {
		this.single = single;
	}

	public String getSinglePrice() {
		return singlePrice;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

}
