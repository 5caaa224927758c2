package com.melnelor.client.view;

/**
 * 自适应接口
 */
public interface WheelAdapter {
    
    /**
     *获得项总数
     * @return
     */
    public int getItemsCount();
    
    /**
     * 得到wheel项
     * @return 字符串表示
     */
    public String getItem(int index);
    
    /**
     * 返回项在文本表示中最大长度
     * @return 最大长度
     */
    public int getMaximumLength();
}
