/*
 * Keeps the client's game state in public fields and turns each server call into a request task. A
 * request method copies its arguments into a map of form fields. It starts from common_params
 * (session and book) or campaign_params (which adds the current campaign and character), then
 * passes the map and callbacks to a task. The transport methods at the end send a form or
 * multipart POST and return the reply body as text. mContext must be set and initialize must run
 * before any request, since that sets url and user_info.
 */
package com.selmenia.firegate.models;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;
import com.selmenia.firegate.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds the shared game state and sends every server request. A request method builds the form
 * parameters, runs its task on a new background thread and returns at once; the task calls success
 * or failed on that thread.
 */
public class BookHandler {

    /**
     * The callbacks run on the request's background thread. Code that touches views must post back
     * to the UI thread, as Helper.sendReceipt does.
     */
    public interface successCustomBlock {
        void perform(Object result);
    }

    /**
     * Helper.sendReceipt treats the value it receives as an Exception.
     */
    public interface failedCustomBlock {
        void perform(Object error);
    }

    /**
     * Sent as book_id with every request, and fixed for the life of this object.
     */
    private final String book_id;

    public String url;
    /**
     * Must be set before initialize, which reads the server url from its resources.
     */
    public Context mContext;
    public UserInfo user_info;
    /**
     * Null until a game state arrives, and again after init_data. The local helpers below treat
     * null as no game.
     */
    public SRCurrentData current_data;
    public String credits;
    public ArrayList<SRPaypalChoise> paypal_choices;
    /**
     * Together with campaign_id, sent by campaign_params on every in-campaign request. It is 0
     * until assigned.
     */
    public long char_id;
    public String campaign_id;
    public String char_name;
    public SRCharacterInfo character_attributes;
    public ArrayList<SRStartCharacter> charsForStart;
    public String choose_help;
    public ArrayList<JSONObject> chat_log;
    public boolean need_show_chat;
    public ArrayList<SRClass> classes;
    /**
     * Points spent on the training screens, "kind:id" entries joined with commas, for example
     * "ability:3,attribute:1,attribute:1". Sent by new_chapter.
     */
    public String abilities;
    public SRAbilitiesAndAttributes attributes;
    public ArrayList<JSONObject> ability_prerequisites;
    public SRCharacterData current_char_data;
    public SRPageInfo current_page;
    public ArrayList<SRPageInfo> pages;
    public ArrayList<SRTarget> encounter_target;
    public String image_path_thumb;
    public String image_path_full;
    public String image_path_attr;
    public int need_char_upgrade;
    public String next_level_text;
    public boolean quited;
    public boolean canCharDataRepeat;
    public boolean canGetActionDurationRepeat;
    public long curent_trade_char_id;

    /**
     * Only stores the id. Nothing can be sent until mContext is set and initialize has run.
     */
    public BookHandler(String book_id) {
        this.book_id = book_id;
    }

    /**
     * Called once by MyApp after mContext is set.
     */
    public void initialize() {
        // If mContext is not set yet, this throws NullPointerException.
        this.url = this.mContext.getString(R.string.server_url);
        // session_id starts as a non-null string, so callers can compare it with equals before any
        // login.
        this.user_info = new UserInfo();
        this.user_info.session_id = "";
        this.paypal_choices = new ArrayList<SRPaypalChoise>();
        this.pages = new ArrayList<SRPageInfo>();
        this.chat_log = new ArrayList<JSONObject>();
        this.abilities = "";
        // Until a game state arrives: a character without stats and no level to train to. After a
        // restart MainViewController resumes a chapter end (new_chapter, whose task reads
        // character_attributes.level; then next_level_text) before its first poll answers.
        this.character_attributes = new SRCharacterInfo(null, null);
        this.next_level_text = "";
    }

    /**
     * Clears the state of the current campaign, so the next get_data asks for everything again.
     * The user, credits, paypal_choices and the chosen character stay. character_attributes stays
     * too: MainActionController calls this right before new_chapter, whose task reads its level.
     * The training's points are cleared, so that they reach the server once.
     */
    public void init_data() {
        // With current_data null, CheckIsCompleted, get_time_string, decrease_time and shareItem
        // all act as if no game were running.
        this.current_data = null;
        this.abilities = "";
        this.current_page = null;
        // New empty lists replace the old ones instead of clearing them, so code still holding an
        // old list keeps its contents.
        this.pages = new ArrayList<SRPageInfo>();
        this.chat_log = new ArrayList<JSONObject>();
        this.need_show_chat = false;
    }

    /**
     * Stored on user_info, so every later request picks it up through common_params.
     */
    public void set_session_id(String session_id) {
        this.user_info.session_id = session_id;
    }

    private HashMap<String, String> common_params() {
        // A new map on every call, so one request's extra fields never carry over into another's.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", this.user_info.session_id);
        params.put("book_id", this.book_id);
        return params;
    }

    private HashMap<String, String> campaign_params() {
        // campaign_id and char_id are read at call time. A null campaign_id goes out as an empty
        // value, and char_id 0 goes out as "0".
        HashMap<String, String> params = common_params();
        params.put("campaign_id", this.campaign_id);
        params.put("character_id", String.valueOf(this.char_id));
        return params;
    }

    private void start(Runnable task) {
        // One thread per request, with no pool and no handle kept. Requests can't be cancelled
        // here, and their callbacks may arrive in any order.
        new Thread(task).start();
    }

    // ---- login and account ----

    public void login(String username, String password, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("username", username);
        params.put("password", password);
        // The task also gets username and password directly, besides the map.
        start(new LoginThread(this, success, failed, params, firstCall, activity, username, password));
    }

    public void loginGuest(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // The application must be MyApp, or this cast throws ClassCastException before any thread
        // starts.
        String device_token = ((MyApp) activity.getApplication()).device_token;
        HashMap<String, String> params = common_params();
        params.put("device_token", device_token);
        start(new GuestLoginThread(this, success, failed, params, firstCall, activity, device_token));
    }

    public void loginWithFaceBook(String uid, String name, String email, String token, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("uid", uid);
        params.put("name", name);
        params.put("email", email);
        params.put("token", token);
        start(new FacebookLoginThread(this, success, failed, params, firstCall, activity, uid, name, email, token));
    }

    public void loginWithGoogle(String uid, String name, String email, String token, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("uid", uid);
        params.put("name", name);
        params.put("email", email);
        params.put("token", token);
        start(new GoogleLoginThread(this, success, failed, params, firstCall, activity, uid, name, email, token));
    }

    public void change_guests_campaigns_to_import(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new ChangeGuestsCampaignsToImportThread(this, success, failed, common_params(), firstCall, activity));
    }

    public void register_user(String fullname, String username, String email, String password, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("fullname", fullname);
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        start(new RegisterUserThread(this, success, failed, params, firstCall, activity, fullname, username, email, password));
    }

    public void recover_password(String email, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("email", email);
        start(new RecoverPasswordThread(this, success, failed, params, firstCall, activity, email));
    }

    public void send_receipt(String receipt, String productId, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("receipt", receipt);
        params.put("product_id", productId);
        // BookHandler$22 is the task for this request. Like the other tasks, it also takes the
        // receipt and product id directly.
        start(new BookHandler$22(this, success, failed, params, firstCall, activity, receipt, productId));
    }

    // ---- invitations and re-entry ----

    public void accept_invite(String invitation_id, Activity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("invitation_id", invitation_id);
        // The Activity overload. The Service one below does the same for code running in a
        // service, and Java picks between them by the argument's static type.
        start(new AcceptInviteThread(this, success, failed, params, firstCall, activity, invitation_id));
    }

    public void accept_invite(String invitation_id, Service service, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("invitation_id", invitation_id);
        start(new AcceptInviteServiceThread(this, success, failed, params, firstCall, service, invitation_id));
    }

    public void reenter(String hash, Activity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("hash", hash);
        // The hash goes out as given, url-encoded by post_data_string.
        start(new ReenterThread(this, success, failed, params, firstCall, activity, hash));
    }

    public void get_invite_text(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // campaign_params, so this is about the current campaign and character.
        start(new GetInviteTextThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void send_invite(String username, String text, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("username", username);
        params.put("text", text);
        start(new SendInviteThread(this, success, failed, params, firstCall, activity, username, text));
    }

    public void invite_create(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new InviteCreateThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void invite_import(long charid, String campaign_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // common_params, not campaign_params: the campaign comes from the argument, so the current
        // campaign fields play no part.
        HashMap<String, String> params = common_params();
        params.put("character_id", String.valueOf(charid));
        params.put("campaign_id", campaign_id);
        start(new InviteImportThread(this, success, failed, params, firstCall, activity, charid, campaign_id));
    }

    // ---- characters ----

    public void choose_character(String importer, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        // importer goes out as given, with no campaign fields.
        params.put("importer", importer);
        start(new ChooseCharacterThread(this, success, failed, params, firstCall, activity, importer));
    }

    public void confirm_character(long charid, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        // confirm_character, delete_character and manage_notifications send the character from
        // their argument on top of common_params, with no campaign.
        params.put("character_id", String.valueOf(charid));
        start(new ConfirmCharacterThread(this, success, failed, params, firstCall, activity, charid));
    }

    public void delete_character(long char_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("character_id", String.valueOf(char_id));
        start(new DeleteCharacterThread(this, success, failed, params, firstCall, activity, char_id));
    }

    public void manage_notifications(String email, String push, long char_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("email", email);
        params.put("push", push);
        params.put("character_id", String.valueOf(char_id));
        start(new ManageNotificationsThread(this, success, failed, params, firstCall, activity, email, push, char_id));
    }

    public void import_character(long charid, String campaign_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("character_id", String.valueOf(charid));
        params.put("campaign_id", campaign_id);
        // Like invite_import, this sends the given campaign, not the current one.
        start(new ImportCharacterThread(this, success, failed, params, firstCall, activity, charid, campaign_id));
    }

    public void get_classes(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // Needs only the session and book, so it works before any campaign is chosen.
        start(new GetClassesThread(this, success, failed, common_params(), firstCall, activity));
    }

    public void buy_class(long class_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        // class_id goes out as a decimal string. get_images_by_class takes it as a string already.
        params.put("class_id", String.valueOf(class_id));
        start(new BuyClassThread(this, success, failed, params, firstCall, activity, class_id));
    }

    public void create_character(long class_id, String char_name, String image_id, String campaign_id_p, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("class_id", String.valueOf(class_id));
        params.put("character_name", char_name);
        params.put("image_id", image_id);
        // The campaign sent is campaign_id_p, not the campaign_id field, and the two may differ.
        params.put("campaign_id", campaign_id_p);
        start(new CreateCharacterThread(this, success, failed, params, firstCall, activity, class_id, char_name, image_id, campaign_id_p));
    }

    public void get_images_by_class(String class_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = common_params();
        params.put("class_id", class_id);
        start(new GetImagesByClassThread(this, success, failed, params, firstCall, activity, class_id));
    }

    public void upload_file(String file, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // The file path goes to the task separately, not as a form field.
        start(new UploadFileThread(this, success, failed, common_params(), file, firstCall, activity));
    }

    // ---- character sheet, attributes and items ----

    public void char_data(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // char_data, get_attributes and get_real_attributes send only the campaign fields, so they
        // concern the current character.
        start(new CharDataThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void get_attributes(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new GetAttributesThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void get_real_attributes(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new GetRealAttributesThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void equip_get_slot_items(long character_id, String slot_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        // campaign_params already holds character_id. put replaces it with the given one, while
        // campaign_id stays the current campaign. The item requests below do the same.
        params.put("character_id", String.valueOf(character_id));
        params.put("slot_id", slot_id);
        start(new EquipGetSlotItemsThread(this, success, failed, params, firstCall, activity, character_id, slot_id));
    }

    public void equip_set_slot_item(long character_id, String slot_id, String item_id, long page_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("character_id", String.valueOf(character_id));
        params.put("slot_id", slot_id);
        params.put("item_id", item_id);
        params.put("page_id", String.valueOf(page_id));
        start(new EquipSetSlotItemThread(this, success, failed, params, firstCall, activity, character_id, slot_id, item_id, page_id));
    }

    public void item_delete_items(long character_id, String items, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("character_id", String.valueOf(character_id));
        params.put("items", items);
        start(new ItemDeleteItemsThread(this, success, failed, params, firstCall, activity, character_id, items));
    }

    public void item_get_distributed_items(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new ItemGetDistributedItemsThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void item_accept_items(long character_id, String to_create, String to_delete, Boolean accept, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("character_id", String.valueOf(character_id));
        params.put("to_create", to_create);
        params.put("to_delete", to_delete);
        // accept is unboxed here, on the caller's thread, so a null throws NullPointerException
        // before any request. true and false go out as "true" and "false".
        params.put("accept", String.valueOf(accept.booleanValue()));
        start(new ItemAcceptItemsThread(this, success, failed, params, firstCall, activity, character_id, to_create, to_delete, accept));
    }

    // ---- game flow ----

    /**
     * Polled by MainViewController: every call ends in exactly one callback. success gets the reply,
     * or null when nothing changed.
     */
    public void get_data(String last_update, AppCompatActivity activity, Object success, Object failed) {
        // The short form always passes firstCall as true.
        get_data(last_update, activity, success, failed, true);
    }

    public void get_data(String last_update, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        // last_update is sent as given, and a null becomes an empty value.
        params.put("last_update", last_update);
        start(new GetDataThread(this, success, failed, params, firstCall, activity, last_update));
    }

    /**
     * Polled by MainViewController like get_data: every call ends in exactly one callback.
     */
    public void get_chat_logs(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new GetChatLogsThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void post_chat(String msg, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("message", msg);
        // The message text is sent as given, url-encoded.
        start(new PostChatThread(this, success, failed, params, firstCall, activity, msg));
    }

    public void execute_choice(String choice_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("choice_id", choice_id);
        start(new ExecuteChoiceThread(this, success, failed, params, firstCall, activity, choice_id));
    }

    public void end_chapter(long page_id, String flag, String end, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        // page_id goes out as a decimal string. flag and end go out as given.
        params.put("page_id", String.valueOf(page_id));
        params.put("flag", flag);
        params.put("end", end);
        start(new EndChapterThread(this, success, failed, params, firstCall, activity, page_id, flag, end));
    }

    /**
     * Sends the points spent on the training screens (see abilities).
     */
    public void new_chapter(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        // abilities is read when the call is made. Points spent afterwards are not part of this
        // request.
        params.put("abilities", this.abilities);
        start(new NewChapterThread(this, success, failed, params, firstCall, activity));
    }

    public void end_book_1(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // The three end_book calls send the same fields and differ only in the task they start.
        start(new EndBook1Thread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void end_book_2(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new EndBook2Thread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void end_book_3(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new EndBook3Thread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void get_encounter_target(String ability_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("ability_id", ability_id);
        // ability_id goes out as given, with the current campaign and character.
        start(new GetEncounterTargetThread(this, success, failed, params, firstCall, activity, ability_id));
    }

    public void execute_target(long page_id, String ability_id, String target_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("page_id", String.valueOf(page_id));
        params.put("ability_id", ability_id);
        params.put("target_id", target_id);
        start(new ExecuteTargetThread(this, success, failed, params, firstCall, activity, page_id, ability_id, target_id));
    }

    public void reviving_character(long character_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        // The other character goes out as target_id, while character_id stays the current
        // character. flag, kick and nudge do the same.
        params.put("target_id", String.valueOf(character_id));
        start(new RevivingCharacterThread(this, success, failed, params, firstCall, activity, character_id));
    }

    public void flag_character(long character_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("target_id", String.valueOf(character_id));
        start(new FlagCharacterThread(this, success, failed, params, firstCall, activity, character_id));
    }

    public void kick_player(long character_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("target_id", String.valueOf(character_id));
        start(new KickPlayerThread(this, success, failed, params, firstCall, activity, character_id));
    }

    public void nudge_player(long character_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("target_id", String.valueOf(character_id));
        start(new NudgePlayerThread(this, success, failed, params, firstCall, activity, character_id));
    }

    public void quit_game(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        // Sends only the campaign fields. quited is set separately, by quit_join.
        start(new QuitGameThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void get_action_duration(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new GetActionDurationThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void set_action_duration(String duration, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        // The duration string goes out as given.
        params.put("duration", duration);
        start(new SetActionDurationThread(this, success, failed, params, firstCall, activity, duration));
    }

    // ---- trade ----

    public void trade_get_items(long character_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        // The trade partner is target_id. The trade calls that take a trade_id send it alongside
        // the campaign fields.
        params.put("target_id", String.valueOf(character_id));
        start(new TradeGetItemsThread(this, success, failed, params, firstCall, activity, character_id));
    }

    public void trade_make_offer(long character_id, String offer, String request, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("target_id", String.valueOf(character_id));
        params.put("offer", offer);
        params.put("request", request);
        start(new TradeMakeOfferThread(this, success, failed, params, firstCall, activity, character_id, offer));
    }

    public void trade_has_trade(long character_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("target_id", String.valueOf(character_id));
        start(new TradeHasTradeThread(this, success, failed, params, firstCall, activity, character_id));
    }

    public void trade_get_offer(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new TradeGetOfferThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void trade_get_offer_id(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new TradeGetOfferIdThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    public void trade_accept_offer(String trade_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("trade_id", trade_id);
        start(new TradeAcceptOfferThread(this, success, failed, params, firstCall, activity, trade_id));
    }

    public void trade_reject_offer(String trade_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("trade_id", trade_id);
        start(new TradeRejectOfferThread(this, success, failed, params, firstCall, activity, trade_id));
    }

    public void trade_reject_offer2(String trade_id, AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        HashMap<String, String> params = campaign_params();
        params.put("trade_id", trade_id);
        start(new TradeRejectOffer2Thread(this, success, failed, params, firstCall, activity, trade_id));
    }

    public void trade_reset_notification(AppCompatActivity activity, Object success, Object failed, Boolean firstCall) {
        start(new TradeResetNotificationThread(this, success, failed, campaign_params(), firstCall, activity));
    }

    // ---- local helpers ----

    /**
     * True when the current page needs no action from this character.
     */
    public Boolean CheckIsCompleted() {
        SRCurrentData data = this.current_data;
        // Null data gives false. Any nonzero is_completed counts, and completed_character_id alone
        // is also enough.
        return data != null && (data.is_completed != 0 || data.completed_character_id);
    }

    /**
     * Time left in the action round, "mm:ss"; "" before any game state arrived.
     */
    public String get_time_string() {
        SRCurrentData data = this.current_data;
        if (data == null) {
            return "";
        }
        // For example, minutes_left 5 and seconds_left 7 give "05:07". %02d pads to two digits but
        // never cuts, so 125 minutes show as "125:00".
        return String.format(Locale.getDefault(), "%02d:%02d", data.minutes_left, data.seconds_left);
    }

    /**
     * Called once a second; counts the action round down until the next game state replaces it.
     */
    public void decrease_time() {
        // The field is read once into data, so this call keeps working on that one object even if
        // current_data is replaced meanwhile.
        SRCurrentData data = this.current_data;
        // Stops at zero, so the count never goes negative. For example, 61 becomes 60, giving 1
        // minute and 0 seconds.
        if (data != null && data.total_seconds_left > 0) {
            data.total_seconds_left--;
            data.minutes_left = data.total_seconds_left / 60;
            data.seconds_left = data.total_seconds_left % 60;
        }
    }

    /**
     * Called when the game screen stops. The polls then end without a silent retry;
     * MainViewController sets quited back to false when it starts again.
     */
    public void quit_join() {
        this.quited = true;
    }

    public void shareItem(AppCompatActivity activity) {
        SRCurrentData data = this.current_data;
        // Without a game state there is nothing to share, and no chooser appears.
        if (data == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, data.invitation_subject);
        // The invitation text and link are joined with one space.
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", data.invitation_text, data.invitation_link));
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Moves one undistributed point onto the ability or attribute with this id, at once, and
     * records it in abilities for new_chapter. kind is "ability" or "attribute".
     */
    public void distribute_points(String kind, String id) {
        if (this.attributes == null) {
            return;
        }
        // id must be a decimal long, or parseLong throws NumberFormatException before anything
        // changes.
        long item_id = Long.parseLong(id);
        boolean moved = false;
        // A point moves only while one of that kind is left. An unknown kind, no points left or no
        // matching id leave everything unchanged and record nothing.
        if (kind.equals("ability") && this.attributes.undistributed_ability_points > 0) {
            for (SRAbility ability : this.attributes.abilities) {
                if (ability.ABILITY_ID == item_id) {
                    ability.VALUE++;
                    this.attributes.undistributed_ability_points--;
                    moved = true;
                    // Only the first entry with this id is raised.
                    break;
                }
            }
        } else if (kind.equals("attribute") && this.attributes.undistributed_attribute_points > 0) {
            for (SRAttribute attribute : this.attributes.attributes) {
                if (attribute.ATTRIBUTE_ID == item_id) {
                    attribute.VALUE++;
                    this.attributes.undistributed_attribute_points--;
                    moved = true;
                    break;
                }
            }
        }
        if (moved) {
            String entry = kind + ":" + id;
            // Each point is its own entry. From "", an ability point on 3 gives "ability:3", and a
            // following attribute point on 2 gives "ability:3,attribute:2". A null or empty list
            // starts without a comma.
            this.abilities = (this.abilities == null || this.abilities.equals("")) ? entry : this.abilities + "," + entry;
        }
    }

    // ---- transport ----

    /**
     * Form POST (application/x-www-form-urlencoded, UTF-8). Returns the reply body, or null on any
     * failure; never throws.
     */
    public Object performPostCall(String requestURL, HashMap postDataParams) {
        HttpURLConnection conn = null;
        try {
            // Allows 15 seconds to connect and 60 seconds for each read. A timeout on either ends
            // in null.
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // The url-encoded map is written as UTF-8, matching the charset in the header.
            os.write(post_data_string(postDataParams).getBytes("UTF-8"));
            os.close();
            // getInputStream throws for an HTTP error status such as 404 or 500, so those replies
            // also end in null instead of their body.
            return read_body(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                // In finally, so the connection is released on every path, including the null
                // returns.
                conn.disconnect();
            }
        }
    }

    /**
     * The same as multipart/form-data, with the file at filePath under fieldName. Throws on
     * failure.
     */
    public Object multipartRequest(String requestURL, HashMap postDataParams, String filePath, String fieldName) throws IOException {
        // The boundary includes the current time in milliseconds, and it must not occur inside any
        // value or in the file.
        String boundary = "----FiregateBoundary" + System.currentTimeMillis();
        File file = new File(filePath);
        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream os = conn.getOutputStream();
            for (Object key : postDataParams.keySet()) {
                Object value = postDataParams.get(key);
                // Each field is its own part: the boundary line, Content-Disposition with the
                // name, a blank line, then the value. A null value becomes an empty part.
                os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
            }
            // The file part comes after the fields, under the file's own name, with a generic
            // binary content type.
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // The file is copied in 8 KB pieces, so it is never held whole in memory.
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            in.close();
            // The leading CRLF ends the file's data, and the boundary with a trailing -- closes
            // the body.
            os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            os.close();
            // Unlike performPostCall, failures here are thrown to the caller, including an HTTP
            // error status raised by getInputStream.
            return read_body(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private String post_data_string(HashMap params) throws IOException {
        StringBuilder result = new StringBuilder();
        // Fields come out in HashMap order, not insertion order. For example, session_id "a b" and
        // book_id "7" may give "book_id=7&session_id=a+b", since URLEncoder writes a space as +.
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(String.valueOf(key), "UTF-8"));
            result.append("=");
            // A null value is sent as an empty value, "key=", not as the text null.
            result.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        return result.toString();
    }

    private String read_body(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        // Decoding once at the end keeps a multi-byte UTF-8 character whole even when it is split
        // across two reads.
        return body.toString("UTF-8");
    }
}
