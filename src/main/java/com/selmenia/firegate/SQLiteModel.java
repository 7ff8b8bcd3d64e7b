/*
 * Holds one ChatTable row for SQLiteHelper; setID and getCampaignId are package-private, so only
 * this package can set the id or read the campaign.
 */
package com.selmenia.firegate;

import com.selmenia.firegate.models.SRModel;

public class SQLiteModel extends SRModel {

  private Long _id;
  private String chatId;
  private String campaignId;

  public Long getID() {
    return _id;
  }
  void setID(Long id) {
    _id = id;
  }

  public String getChatId() {
    return chatId;
  }
  public void setChatId(String chatId) {
    this.chatId = chatId;
  }

  String getCampaignId() {
    return campaignId;
  }
  public void setCampaignId(String campaignId) {
    this.campaignId = campaignId;
  }
}
