/*
 * Keeps a float as a stored part plus a random offset so that the field num never simply holds the
 * value. getValue adds the two parts back together. updateOff picks a new offset and shifts num so
 * that the sum stays the same. increaseValue and decreaseValue ignore negative amounts.
 */
package p.sunmes.les.data;

import app.core.util.ConfigParser;

import java.io.Serializable;

public class Data implements Serializable {
    private static final long serialVersionUID = -6441558193063592327L;
    private float num;
    private float off;

    public Data() {
 	   this(0);
    }

    public Data(float num) {
        this.setValue(num);
        this.updateOff();
    }
    
    public float getValue() {
        return this.num + this.off;
    }

    public int getIntValue() {
        return (int) this.getValue();
    }
    
    public void setValue(float num) {
        this.num = num - this.off;
    }

    /**
     * 设置数值并更新偏移量
     */
    public void setUpdate(float num) {
        this.setValue(num);
        this.updateOff();
    }
    
    public void decreaseValue(float num) {
		if (num < 0) return;
		this.num -= num;
	}

    public void increaseValue(float num) {
        if (num < 0) return;
        this.num += num;
	}
    
    /**
     * 更新数值的随机偏移量，真实数值始终为 num + off
     */
    public void updateOff() {
        // The new offset falls in [-5000, 5000). For example, value 10 with old offset 0 and new
        // offset 1234 leaves num at -1224, still summing to 10, up to float rounding.
        float off = (float) (Math.random() * 10000) - 5000;
        if (off == 0) off = 10000;
        this.num = this.num + this.off - off;
        this.off = off;
	}
    
    @Override
    public String toString() {
    	return ConfigParser.format("Data{Hash[%d],Value[%f]}", new Object[] {hashCode(), getValue()});
    }
    
}
