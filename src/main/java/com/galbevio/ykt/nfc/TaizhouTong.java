/*
 * Drives the card-side steps of a top-up and reads the card number using ISO 7816 commands.
 * initLoad selects the master file, reads the info record, selects the application named by
 * DFN_SRV, verifies, and sends the load-initialisation command with the order amount. It then
 * slices fixed byte ranges out of the two replies into hex or decimal strings for a
 * CardLoadRequest. loadCard forwards a hex command string to the card unchanged and wraps the
 * reply, and getCardNo repeats the first two steps to return only the card number. Balances read
 * from replies pass through the same wrap-around correction in parseInitBalance and parseBalance.
 */
package com.galbevio.ykt.nfc;

import android.content.res.Resources;
import android.util.Log;

import com.galbevio.ykt.entity.CardLoadRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public final class TaizhouTong extends PbocCard {

  public static String CARD_NO_PRE = "310";
  public static String CARD_NO_PRE_NEW = "48804";
  public static String CARD_NO_PRE_OLD = "3180";
  /**
   * Application name passed to selectByName in initLoad and load, after the master file has been
   * selected.
   */
  public static final byte[] DFN_SRV = { -96, 0, 0, 0, 3, -122, -104, 7, 1 };

  public TaizhouTong(Iso7816.Tag tag) {
    super(tag);
  }

  /**
   * 功能说明：圈存初始化
   *
   * 读出参数
   * 	城市代碼	2
   * 	卡號	8
   * 	卡類別	1
   * 	餘額	4	有符號值
   * 	聯機交易計數	2
   * 	密鑰版本	1
   * 	算法標示	1
   * 	初始聯機交易隨機數	4
   * 	mac1	4
   */

  public final CardLoadRequest initLoad(Iso7816.Tag tag, int ordAmount) {

    Log.e("NFC", "start to init load ");

    Timber.d("select DFI_MF");

    // A failed master-file selection is only logged and the method carries on, while each later
    // failure returns null.
    Iso7816.Response select_dfi_mf = tag.selectByID(DFI_MF);

    if (!select_dfi_mf.isOkey()) {
      Timber.e("select DFI_MF fail");
    }

    Timber.d("readInfo");
    Iso7816.Response infoResp = tag.readInfo();

    if (!infoResp.isOkey()) {
      Timber.e("infoResp is not ok");
      return null;
    }

    // Offsets within the info reply are city code bytes 2–3, card number bytes 8–15 and card type
    // byte 17, each returned as hex.
    String city_code = parseCityCode(infoResp);
    String card_no = parseCardNo(infoResp);
    String card_type = parseCardType(infoResp);

    Timber.d("select DFN_SRV");

    Iso7816.Response select_dfn_srv = tag.selectByName(DFN_SRV);

    if (!select_dfn_srv.isOkey()) {
      Timber.e("selectByName(DFN_SRV) is not ok");
      return null;
    }

    Timber.d("verify");

    Iso7816.Response verify_resp = tag.verify();

    if (!verify_resp.isOkey()) {
      Timber.e("tag.verify");
      return null;
    }

    // The reply to this command holds the fields listed above at these offsets: balance 0–3,
    // counter 4–5, key version 6, algorithm flag 7, random 8–11 and MAC1 12–15.
    Iso7816.Response initloadResp = tag.initLoad(true, ordAmount);

    if (!initloadResp.isOkey()) {
      Timber.e("init load error");
      return null;
    }

    String card_balance = parseInitBalance(initloadResp);
    String card_counter = parseCounter(initloadResp);
    String card_random = parseRandom(initloadResp);
    String card_key_ver = parseKeyVer(initloadResp);
    String card_alg_flag = parseAlgFlag(initloadResp);
    String card_mac1 = parseMac1(initloadResp);

    // The order amount is stored as its decimal string, the balance as a decimal string from
    // parseInitBalance, and every other field as hex.
    return new CardLoadRequest.Builder()
        .setCity_code(city_code)
        .setOrd_amt(String.valueOf(ordAmount))
        .setCard_no(card_no)
        .setCard_type(card_type)
        .setCard_balance(card_balance)
        .setCard_counter(card_counter)
        .setCard_random(card_random)
        .setCard_key_ver(card_key_ver)
        .setCard_alg_flag(card_alg_flag)
        .setCard_mac1(card_mac1)
        .build();
  }

  private String parseCityCode(Iso7816.Response infoResp) {
    byte[] city_code = Arrays.copyOfRange(infoResp.getBytes(), 2, 4);
    return Util.bytesToHex(city_code);
  }

  private String parseCardNo(Iso7816.Response infoResp) {
    byte[] card_no = Arrays.copyOfRange(infoResp.getBytes(), 8, 16);
    return Util.bytesToHex(card_no);
  }

  private String parseCardType(Iso7816.Response infoResp) {
    byte[] card_type = Arrays.copyOfRange(infoResp.getBytes(), 17, 18);
    return Util.bytesToHex(card_type);
  }

  private String parseInitBalance(Iso7816.Response initloadResp) {
    byte[] balance = Arrays.copyOfRange(initloadResp.getBytes(), 0, 4);
    // A value outside ±100000 is shifted by subtracting Integer.MIN_VALUE, so -2147483548 becomes
    // -2147483548 + 2147483648 = 100, while values within range are returned as read.
    int balance_i = Util.toInt(balance, 0, 4);
    Log.e("NFC", "finish parse balance " + balance_i);
    if (balance_i > 100000 || balance_i < -100000) {
      balance_i = balance_i - Integer.MIN_VALUE;
    }
    return String.valueOf(balance_i);
  }

  /**
   * Returns null when the reply is not OK or is shorter than four bytes, and otherwise reads the
   * first four bytes with the same ±100000 correction as parseInitBalance.
   */
  public static Integer parseBalance(Iso7816.Response data) {
    Integer balance = null;
    if (data.isOkey() && data.size() >= 4) {
      Log.e("NFC", "start to parse balance " + Util.bytesToHex(data.getBytes()));
      balance = Util.toInt(data.getBytes(), 0, 4);
      Log.e("NFC", "finish parse balance " + balance);
      if (balance > 100000 || balance < -100000) {
        balance = balance - Integer.MIN_VALUE;
      }
    } else {
      Timber.e("paraseBalance fail, balance data is not ok");
    }
    return balance;
  }

  private String parseCounter(Iso7816.Response initloadResp) {
    byte[] counter = Arrays.copyOfRange(initloadResp.getBytes(), 4, 6);
    return Util.bytesToHex(counter);
  }

  private String parseRandom(Iso7816.Response initloadResp) {
    byte[] random = Arrays.copyOfRange(initloadResp.getBytes(), 8, 12);
    return Util.bytesToHex(random);
  }

  private String parseKeyVer(Iso7816.Response initloadResp) {
    byte[] keyver = Arrays.copyOfRange(initloadResp.getBytes(), 6, 7);
    return Util.bytesToHex(keyver);
  }

  private String parseAlgFlag(Iso7816.Response initloadResp) {
    byte[] algFlag = Arrays.copyOfRange(initloadResp.getBytes(), 7, 8);
    return Util.bytesToHex(algFlag);
  }

  private String parseMac1(Iso7816.Response initloadResp) {
    byte[] mac1 = Arrays.copyOfRange(initloadResp.getBytes(), 12, 16);
    return Util.bytesToHex(mac1);
  }

  @Deprecated
  static final TaizhouTong load(Iso7816.Tag tag, Resources res) {
    Iso7816.Response select_dfi_mf = tag.selectByID(DFI_MF);
    Iso7816.Response select_dfn_srv = null;
    TaizhouTong card = null;

    if (select_dfi_mf != null
        && (select_dfn_srv = tag.selectByName(DFN_SRV)) != null) {

      Iso7816.Response info = tag.readBinary(21);
      tag.getBalance(true);
      ArrayList<byte[]> logs = readLog(tag, 24);

      card = new TaizhouTong(tag);
      card.parseInfo(info, 4, false);
      card.parseLog(logs);
    }
    return card;
  }

  /**
   * Converts the hex text with Util.toBytes and sends it as-is through transceive, with no status
   * check, leaving the caller to inspect the returned Response.
   */
  public Iso7816.Response loadCard(Iso7816.Tag tag, String cmdString) {
    byte[] cmd = Util.toBytes(cmdString);

    return new Iso7816.Response(tag.transceive(cmd));
  }

  public String getCardNo(Iso7816.Tag tag) throws IOException {

    // Unlike initLoad, a failed master-file selection here throws IOException, while a failed info
    // read returns null.
    Iso7816.Response select_dfi_mf = tag.selectByID(PbocCard.DFI_MF);

    if (!select_dfi_mf.isOkey()) {
      Timber.e("select DFI_MF fail");
      throw new IOException("select DFI_MF fail");
    }

    Timber.d("readInfo");
    Iso7816.Response infoResp = tag.readInfo();

    if (!infoResp.isOkey()) {
      Timber.e("infoResp is not ok");

      return null;
    }

    parseCityCode(infoResp);
    return parseCardNo(infoResp);
  }

}
