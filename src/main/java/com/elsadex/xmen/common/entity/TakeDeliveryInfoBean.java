/*
 * A serializable holder for one shipping and freight rule, made of integer type flags, pricing
 * values kept as strings, and a nested time rule. The accessors only store and return fields.
 * Nothing here validates, parses or computes the pricing strings, so any numeric meaning is
 * applied by the code that reads them.
 */
package com.elsadex.xmen.common.entity;

import java.io.Serializable;

public class TakeDeliveryInfoBean implements Serializable
{
  /**
   * Fixed at 1, so streams written with a compatible field layout still deserialize. Changing it
   * makes older serialized beans unreadable.
   */
  private static final long serialVersionUID = 1L;
  private int id;
  /*配送方式（物流或快递）*/
  private int shipType;

  /**
   * A plain int kept separately from shipType. Neither one is range-checked.
   */
  private int deliveryType;

  private String units;// 首重
  private String unitFreight;// 运费
  private String increasedUnit;// 每加重
  private String increasedFreight;//每加重运费 
  private String freeShipPrice;//满额价格
  /**
   * Stored as an unparsed string, like the other pricing fields.
   */
  private String maxUnit;
  
  /**
   * Kept by reference. Serializing this bean also serializes this object when it is non-null, so
   * its class must be Serializable.
   */
  private TakeDeliveryTimeInfoBean timeRuleDTO;
  
  /*自定义、默认*/
  private int isDefaultFreight;
  /*分开、合并*/
  private int isSeparatedFreight;
  
  public int getId()
  {
    return id;
  }
  public void setId(int id)
  {
    this.id = id;
  }
  public int getIsDefaultFreight()
  {
    return isDefaultFreight;
  }
  public void setIsDefaultFreight(int isDefaultFreight)
  {
    this.isDefaultFreight = isDefaultFreight;
  }
  public int getIsSeparatedFreight()
  {
    return isSeparatedFreight;
  }
  public void setIsSeparatedFreight(int isSeparatedFreight)
  {
    this.isSeparatedFreight = isSeparatedFreight;
  }
  
  public String getUnits()
  {
    return units;
  }
  public void setUnits(String units)
  {
    this.units = units;
  }
  public String getUnitFreight()
  {
    return unitFreight;
  }
  public void setUnitFreight(String unitFreight)
  {
    this.unitFreight = unitFreight;
  }
  public String getIncreasedUnit()
  {
    return increasedUnit;
  }
  public void setIncreasedUnit(String increasedUnit)
  {
    this.increasedUnit = increasedUnit;
  }
  public String getIncreasedFreight()
  {
    return increasedFreight;
  }
  public void setIncreasedFreight(String increasedFreight)
  {
    this.increasedFreight = increasedFreight;
  }
  public String getFreeShipPrice()
  {
    return freeShipPrice;
  }
  public void setFreeShipPrice(String freeShipPrice)
  {
    this.freeShipPrice = freeShipPrice;
  }
  public String getMaxUnit()
  {
    return maxUnit;
  }
  public void setMaxUnit(String maxUnit)
  {
    this.maxUnit = maxUnit;
  }
  public TakeDeliveryTimeInfoBean getTimeRuleDTO()
  {
    return timeRuleDTO;
  }
  public void setTimeRuleDTO(TakeDeliveryTimeInfoBean timeRuleDTO)
  {
    this.timeRuleDTO = timeRuleDTO;
  }
  public int getShipType()
  {
    return shipType;
  }
  public void setShipType(int shipType)
  {
    this.shipType = shipType;
  }
  public int getDeliveryType()
  {
    return deliveryType;
  }
  public void setDeliveryType(int deliveryType)
  {
    this.deliveryType = deliveryType;
  }

}
