/*
 * Exposes a React Native native module that creates one new device contact from a map of fields
 * sent from JavaScript. addContact reads optional scalar fields and label-tagged arrays into local
 * values. It turns each label into a contacts-provider type code through the mapStringTo* helpers
 * and downloads an optional photo over HTTP. It then builds a list of provider insert operations
 * in which every data row points back to the raw contact inserted first. Finally it applies the
 * list as one batch and reports the outcome through the JavaScript callback.
 */
package com.seldedex.bbcontacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Bridge module with no fields of its own; each call to addContact builds and applies its own
 * independent batch of operations.
 */
public class BbContactsManager extends ReactContextBaseJavaModule {

  public BbContactsManager(ReactApplicationContext reactContext){
    super(reactContext);    
  }

  /**
   * JavaScript reaches this module under the name returned here, so changing the string changes
   * the key callers use to find it.
   */
  @Override
  public String getName(){
    return "BbContacts";
  }

  /**
   * Every top-level key is optional. A missing scalar becomes no column or row, and a missing
   * array adds no rows. Inside each array element, the label key is required for phones, emails,
   * addresses, websites, IM entries and dates, and the IM service key is required too, because
   * each one is switched on or lowercased. The callback is invoked once on the normal path, with
   * no arguments on success or an error string otherwise.
   */
  @ReactMethod
  public void addContact(ReadableMap contactData, Callback callback) {

    /** Map fields **/

    String
      givenName = null, middleName = null, familyName = null,
      namePrefix = null, nameSuffix = null,
      phoneticGivenName = null, phoneticMiddleName = null, phoneticFamilyName = null,
      nickname = null, organizationName = null, departmentName = null, jobTitle = null, birthday = null, note = null;

    // hasKey guards each read so that an absent key leaves the local variable null, which later
    // decides whether a column or row is written.
    if (contactData.hasKey("givenName")) {
      givenName = contactData.getString("givenName");
    }

    if (contactData.hasKey("middleName")) {
      middleName = contactData.getString("middleName");
    }

    if (contactData.hasKey("familyName")) {
      familyName = contactData.getString("familyName");
    }

    if (contactData.hasKey("namePrefix")) {
      namePrefix = contactData.getString("namePrefix");
    }

    if (contactData.hasKey("nameSuffix")) {
      nameSuffix = contactData.getString("nameSuffix");
    }

    if (contactData.hasKey("phoneticGivenName")) {
      phoneticGivenName = contactData.getString("phoneticGivenName");
    }

    if (contactData.hasKey("phoneticMiddleName")) {
      phoneticMiddleName = contactData.getString("phoneticMiddleName");
    }

    if (contactData.hasKey("phoneticFamilyName")) {
      phoneticFamilyName = contactData.getString("phoneticFamilyName");
    }

    if (contactData.hasKey("nickname")) {
      nickname = contactData.getString("nickname");
    }

    if (contactData.hasKey("organizationName")) {
      organizationName = contactData.getString("organizationName");
    }

    if (contactData.hasKey("departmentName")) {
      departmentName = contactData.getString("departmentName");
    }

    if (contactData.hasKey("jobTitle")) {
      jobTitle = contactData.getString("jobTitle");
    }
    
    if (contactData.hasKey("birthday")) {
      birthday = contactData.getString("birthday");
    }

    if (contactData.hasKey("note")) {
      note = contactData.getString("note");
    }

    // Each array-valued field becomes a set of parallel arrays below, where index i of the value
    // array and index i of its type array describe the same entry.
    ReadableArray phoneNumbers = null, emailAddresses = null, postalAddresses = null,
      urlAddresses = null, instantMessageAddresses = null, dates = null;

    String[] phones = null, emails = null, websites = null, usernames = null, dateValues = null;
    // Integer wrappers are used so the int results of the mappers can share arrays with the
    // Integer-returning ones; the loops later compare some of them with equals.
    Integer[] phoneTypes = null, emailTypes = null, addressTypes = null, websiteTypes = null, imProtocolTypes = null, imLabelTypes = null, dateLabels = null;
    
    Address[] addresses = null;

    if (contactData.hasKey("phoneNumbers")) {
      phoneNumbers = contactData.getArray("phoneNumbers");
    }

    // For input [{number: "555", label: "mobile"}], phones becomes ["555"] and phoneTypes becomes
    // [Phone.TYPE_MOBILE].
    if (phoneNumbers != null) {

      phones = new String[phoneNumbers.size()];
      phoneTypes = new Integer[phoneNumbers.size()];

      for(int i = 0; i < phoneNumbers.size(); ++i) {
        phones[i] = phoneNumbers.getMap(i).getString("number");
        // Phone labels are matched case-sensitively, so "Home" maps to TYPE_OTHER while "home"
        // maps to TYPE_HOME.
        phoneTypes[i] = mapStringToPhoneType(phoneNumbers.getMap(i).getString("label"));
      }

    }

    if (contactData.hasKey("emailAddresses")) {
      emailAddresses = contactData.getArray("emailAddresses");
    }

    if (emailAddresses != null) {

      emails = new String[emailAddresses.size()];
      emailTypes = new Integer[emailAddresses.size()];

      for(int i = 0; i < emailAddresses.size(); ++i) {
        emails[i] = emailAddresses.getMap(i).getString("email");
        // Email labels are matched case-sensitively as well, so only the lowercase forms reach a
        // specific type.
        emailTypes[i] = mapStringToEmailType(emailAddresses.getMap(i).getString("label"));
      }
    }

    String imgUrlString = null, imgError = null;
    Bitmap imgBitmap = null;

    if (contactData.hasKey("image")) {
        imgUrlString = contactData.getString("image");
    }

    // The photo is fetched on the calling thread before any operation is built, so a slow server
    // delays the whole contact creation.
    if (imgUrlString != null) {
        try {
            // A null result, meaning the response could not be decoded as an image, raises no
            // error; the contact is simply saved without a photo.
            imgBitmap = getBitmapFromURL(imgUrlString);
        } catch (IOException e) {
            // When the image download fails, the contact is still created without a photo, and the
            // error is reported through the callback after the batch.
            imgError = e.toString();
        }

    }

    if (contactData.hasKey("postalAddresses")) {
      postalAddresses = contactData.getArray("postalAddresses");
    }

    if (postalAddresses != null) {

      addresses = new Address[postalAddresses.size()];
      addressTypes = new Integer[postalAddresses.size()];

      for(int i = 0; i < postalAddresses.size(); ++i) {

        // Each postal entry nests its fields under an "address" map, which the Address constructor
        // reads key by key.
        addresses[i] = new Address(postalAddresses.getMap(i).getMap("address"));
        addressTypes[i] = mapStringToAddressType(postalAddresses.getMap(i).getString("label"));

      }

    }

    if (contactData.hasKey("urlAddresses")) {
      urlAddresses = contactData.getArray("urlAddresses");
    }

    if (urlAddresses != null) {

      websites = new String[urlAddresses.size()];
      websiteTypes = new Integer[urlAddresses.size()];


      for(int i = 0; i < urlAddresses.size(); ++i) {
        websites[i] = urlAddresses.getMap(i).getString("url");
        // Website labels are lowercased first, so "Blog" and "blog" both map to TYPE_BLOG.
        websiteTypes[i] = mapStringToWebsiteType(urlAddresses.getMap(i).getString("label"));
      }
    }


    if (contactData.hasKey("instantMessageAddresses")) {
      instantMessageAddresses = contactData.getArray("instantMessageAddresses");
    }

    if (instantMessageAddresses != null) {

      usernames = new String[instantMessageAddresses.size()];
      imProtocolTypes = new Integer[instantMessageAddresses.size()];
      imLabelTypes = new Integer[instantMessageAddresses.size()];


      for(int i = 0; i < instantMessageAddresses.size(); ++i) {
        usernames[i] = instantMessageAddresses.getMap(i).getString("username");
        // The service picks the protocol and the label picks the type, independently; for example
        // service "Skype" with label "work" gives PROTOCOL_SKYPE and TYPE_WORK.
        imProtocolTypes[i] = mapStringToIMProtocol(instantMessageAddresses.getMap(i).getString("service"));
        imLabelTypes[i] = mapStringToIMLabel(instantMessageAddresses.getMap(i).getString("label"));
      }
    }


    if (contactData.hasKey("dates")) {
      dates = contactData.getArray("dates");
    }

    if (dates != null) {

      dateValues = new String[dates.size()];
      dateLabels = new Integer[dates.size()];


      for(int i = 0; i < dates.size(); ++i) {
        dateValues[i] = dates.getMap(i).getString("date");
        // A date labelled "birthday" here maps to TYPE_CUSTOM, because only "anniversary" and
        // "other" have fixed types; the separate birthday field is the one stored as
        // TYPE_BIRTHDAY.
        dateLabels[i] = mapStringToDateLabel(dates.getMap(i).getString("label"));
      }
    }

    /***
    **** Update the data on the phone
    ***/

    ArrayList<ContentProviderOperation> allContactsData = new ArrayList<>();

    // One builder variable is reused for every row, and the last row added is always built from
    // it, which the yield step after the loops relies on.
    ContentProviderOperation.Builder operationBuilder;

    // Insert the raw contact info
    operationBuilder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).
            withValue(RawContacts.ACCOUNT_TYPE, null).
            withValue(RawContacts.ACCOUNT_NAME, null);
    // This raw contact insert has to stay at index 0. Every later row uses
    // withValueBackReference(RAW_CONTACT_ID, 0) to take its id from this operation's result, so
    // moving it would attach the rows to the wrong result.
    allContactsData.add(operationBuilder.build());

    // Insert the contact structured name info
    operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
            withValueBackReference(Data.RAW_CONTACT_ID, 0).
            withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).
            withValue(StructuredName.GIVEN_NAME, givenName).
            withValue(StructuredName.MIDDLE_NAME, middleName).
            withValue(StructuredName.FAMILY_NAME, familyName);

    // Given, middle and family names are always written, as null when absent, so every contact
    // gets a name row. Prefix, suffix and the phonetic parts are added only when they were
    // supplied.
    if(namePrefix != null){
      operationBuilder = operationBuilder.withValue(StructuredName.PREFIX, namePrefix);
    }    

    if(nameSuffix != null){
      operationBuilder = operationBuilder.withValue(StructuredName.SUFFIX, nameSuffix);
    }    

    if(phoneticGivenName != null){
      operationBuilder = operationBuilder.withValue(StructuredName.PHONETIC_GIVEN_NAME, phoneticGivenName);
    }

    if(phoneticMiddleName != null){
      operationBuilder = operationBuilder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);
    }

    if(phoneticFamilyName != null){
      operationBuilder = operationBuilder.withValue(StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName);
    }

    // Even with no name fields at all, this row is still added, so the batch always holds at least
    // two operations.
    allContactsData.add(operationBuilder.build());

    // Insert the contact nickname
    if(nickname != null){
    // A nickname row is added only when the key was present and not null.
    operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
            withValueBackReference(Data.RAW_CONTACT_ID, 0).
            withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE).
            withValue(Nickname.NAME, nickname);

    allContactsData.add(operationBuilder.build());
    }

    // Insert the contact note
    if(note != null){
    operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
            withValueBackReference(Data.RAW_CONTACT_ID, 0).
            withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE).
            withValue(Note.NOTE, note);

    allContactsData.add(operationBuilder.build());
    }

    // Insert the organization and department info into the contact
    if(organizationName != null){
      // Department and job title are written only inside the company row, so a job title sent
      // without organizationName is dropped.
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE).
              withValue(Organization.COMPANY, organizationName);

      // With organizationName "Acme" and departmentName "Sales", one row is written that holds
      // both COMPANY and DEPARTMENT.
      if(departmentName != null){
        operationBuilder = operationBuilder.withValue(Organization.DEPARTMENT, departmentName);
      }    

      if(jobTitle != null){
        operationBuilder = operationBuilder.withValue(Organization.TITLE, jobTitle);
      }

      allContactsData.add(operationBuilder.build());
    }

    // Insert the birthday into the contact

    if(birthday != null){

      // The birthday string is stored unchanged as the event's start date; no format is checked or
      // converted here.
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE).
              withValue(Event.TYPE, Event.TYPE_BIRTHDAY).
              withValue(Event.START_DATE, birthday);

      allContactsData.add(operationBuilder.build());
    }

    // Insert phone numbers into the table
    for(int i = 0; phones != null && i < phones.length; ++i) {
      // The loop condition also checks for null, so an absent phoneNumbers key gives zero
      // iterations rather than an exception.
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).
              withValue(Phone.NUMBER, phones[i]).
              withValue(Phone.TYPE, phoneTypes[i]);

      allContactsData.add(operationBuilder.build());
    }

    // Insert email addresses into the table
    for(int i = 0; emails != null && i < emails.length; ++i) {
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).
              withValue(Email.ADDRESS, emails[i]).
              withValue(Email.TYPE, emailTypes[i]);

      allContactsData.add(operationBuilder.build());
    }

    if(imgBitmap != null) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      // PNG is lossless, so the quality argument does not change the bytes; the whole encoded
      // image goes into one photo row.
      imgBitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
      byte[] imageInByte = stream.toByteArray();

      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).
              withValue(Photo.PHOTO, imageInByte);

      allContactsData.add(operationBuilder.build());

      // The byte array was already copied out above, so this flush does not affect the stored
      // photo.
      try {
        stream.flush();
      } catch (IOException e) {
        callback.invoke(e.toString());
      }
    }

    // Insert city, state, street & zip into the contact
    for(int i = 0; addresses != null && i < addresses.length; ++i) {
      // Street, city, region and postcode come from the parallel Address array, and each row gets
      // its type from the same index in addressTypes.
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE).
              withValue(StructuredPostal.CITY, addresses[i].getCity()).
              withValue(StructuredPostal.REGION, addresses[i].getState()).
              withValue(StructuredPostal.STREET, addresses[i].getStreet()).
              withValue(StructuredPostal.POSTCODE, addresses[i].getZip()).
              withValue(StructuredPostal.TYPE, addressTypes[i]);

      allContactsData.add(operationBuilder.build());
    }

    for(int i = 0; websites != null && i < websites.length; ++i) {
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).
              withValue(Website.URL, websites[i]).
              withValue(Website.TYPE, websiteTypes[i]);

      allContactsData.add(operationBuilder.build());
    }

    for(int i = 0; usernames != null && i < usernames.length; ++i) {
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE).
              withValue(Im.PROTOCOL, imProtocolTypes[i]).
              withValue(Im.TYPE, imLabelTypes[i]).
              withValue(Im.DATA, usernames[i]);

      // Unknown services are stored as a custom protocol name
      if (imProtocolTypes[i].equals(Im.PROTOCOL_CUSTOM)) {
        // For service "Telegram", the protocol is PROTOCOL_CUSTOM and the custom protocol name is
        // stored as "telegram"; the service is read again from the source array because only the
        // code was kept.
        operationBuilder.withValue(Im.CUSTOM_PROTOCOL, instantMessageAddresses.getMap(i).getString("service").toLowerCase());
      }

      allContactsData.add(operationBuilder.build());
    }

    for(int i = 0; dateValues != null && i < dateValues.length; ++i) {
      operationBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).
              withValueBackReference(Data.RAW_CONTACT_ID, 0).
              withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE).
              withValue(Event.TYPE, dateLabels[i]).
              withValue(Event.START_DATE, dateValues[i]);

      // Unknown labels are stored as a custom event label
      if (dateLabels[i].equals(Event.TYPE_CUSTOM)) {
        // The custom label is stored as sent, without lowercasing, so "Graduation" is saved as
        // "Graduation" even though matching ignored case.
        operationBuilder.withValue(Event.LABEL, dates.getMap(i).getString("label"));
      }

      allContactsData.add(operationBuilder.build());
    }


    // The last operation is built again with the yield flag, in place of the one already in the list.
    allContactsData.set(allContactsData.size() - 1, operationBuilder.withYieldAllowed(true).build());

    // Apply the operations to create the new contact, get the result and tell RN what has happened
    Context context = this.getReactApplicationContext();
    // The earlier replacement of the last operation cannot meet an empty list, because the raw
    // contact and name rows are always present. Since the builder is rebuilt with the yield flag,
    // the replacement matches the last row except for that flag.
    try {

      ContentResolver cr = context.getContentResolver();

      // All rows go to the contacts authority in one applyBatch call, so the back-references to
      // index 0 are resolved within this single batch.
      cr.applyBatch(ContactsContract.AUTHORITY, allContactsData);

      // On success the callback gets no arguments, or the image download error when the photo was
      // left out; on failure it gets one error string.
      if (imgError != null) {
        // When the photo download failed but the batch succeeded, the caller still gets an
        // argument, namely the download error text, even though the contact exists.
        callback.invoke(imgError);
      } else {
        callback.invoke();
      }

    } catch (Exception e) {
      // Any exception from the batch is turned into its string form, so the caller sees a single
      // string argument whatever the failure type.
      callback.invoke(e.toString());
    }
  }

  /**
   * Opens an HTTP connection to the URL, decodes the response body into a Bitmap and disconnects
   * in the finally block, whether decoding succeeds or throws. Malformed URLs and network failures
   * arrive as IOException, which addContact records as imgError.
   */
  public static Bitmap getBitmapFromURL(String imageUrl) throws IOException {
      URL url = new URL(imageUrl);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      try {
        connection.setDoInput(true);
        // connect is called explicitly, but getInputStream would also connect; either way a
        // failing HTTP status surfaces as an IOException here.
        connection.connect();
        InputStream input = connection.getInputStream();
        // BitmapFactory returns null when the bytes are not a decodable image, and that null is
        // passed back unchanged.
        Bitmap myBitmap = BitmapFactory.decodeStream(input);
        input.close();
        return myBitmap;
      } finally {
        connection.disconnect();
      }
  }

  /**
   * The label is lowercased before matching, so "Anniversary" gives TYPE_ANNIVERSARY. Any other
   * text, including "birthday", gives TYPE_CUSTOM, which makes addContact also store the raw
   * label.
   */
  private Integer mapStringToDateLabel(String dateLabel) {
    switch (dateLabel.toLowerCase()) {
      case "anniversary":
        return Event.TYPE_ANNIVERSARY;
      case "other":
        return Event.TYPE_OTHER;
      default:
        return Event.TYPE_CUSTOM;
    }
  }


  /**
   * Case-insensitive; only "work" and "home" are recognised, and anything else becomes TYPE_OTHER.
   */
  private Integer mapStringToIMLabel(String labelString) {
    switch (labelString.toLowerCase()) {
      case "work":
        return Im.TYPE_WORK;
      case "home":
        return Im.TYPE_HOME;
      default:
        return Im.TYPE_OTHER;
    }

  }

  /**
   * Case-insensitive match against the provider's fixed protocols. Unlisted names return
   * PROTOCOL_CUSTOM, which tells addContact to store the lowercased service name as the custom
   * protocol.
   */
  private Integer mapStringToIMProtocol(String protocolString) {
    switch (protocolString.toLowerCase()) {
      case "aim":
        return Im.PROTOCOL_AIM;
      case "msn":
        return Im.PROTOCOL_MSN;
      case "yahoo":
        return Im.PROTOCOL_YAHOO;
      case "skype":
        return Im.PROTOCOL_SKYPE;
      case "qq":
        return Im.PROTOCOL_QQ;
      case "google_talk":
        return Im.PROTOCOL_GOOGLE_TALK;
      case "icq":
        return Im.PROTOCOL_ICQ;
      case "jabber":
        return Im.PROTOCOL_JABBER;
      case "netmeeting":
        return Im.PROTOCOL_NETMEETING;
      default:
        return Im.PROTOCOL_CUSTOM;
    }
  }


  /**
   * "home" and "homepage" are separate provider types here, and unknown labels fall back to
   * TYPE_OTHER.
   */
  private Integer mapStringToWebsiteType(String websiteLabel) {
    switch (websiteLabel.toLowerCase()) {
      case "ftp":
        return Website.TYPE_FTP;
      case "work":
        return Website.TYPE_WORK;
      case "blog":
        return Website.TYPE_BLOG;
      case "homepage":
        return Website.TYPE_HOMEPAGE;
      case "home":
        return Website.TYPE_HOME;
      case "profile":
        return Website.TYPE_PROFILE;
      default:
        return Website.TYPE_OTHER;
    }
  }

  /**
   * Unlike the IM, website and date mappers this one does not lowercase, so "Work" gives
   * TYPE_OTHER.
   */
  private int mapStringToAddressType(String addressLabel) {
    switch (addressLabel) {
      case "home":
        return StructuredPostal.TYPE_HOME;
      case "work":
        return StructuredPostal.TYPE_WORK;
      default:
        return StructuredPostal.TYPE_OTHER;
    }
  }

  /**
   * Exact match on "home", "work" or "mobile"; every other string, including differently cased
   * ones, gives TYPE_OTHER.
   */
  private int mapStringToPhoneType(String phoneDescription) {
    switch (phoneDescription) {
      case "home":
        return Phone.TYPE_HOME;
      case "work":
        return Phone.TYPE_WORK;
      case "mobile":
        return Phone.TYPE_MOBILE;
      default:
        return Phone.TYPE_OTHER;
    }
  }

  /**
   * Same exact-match rules as the phone mapper, with the results taken from the Email type
   * constants.
   */
  private int mapStringToEmailType(String label) {
    switch (label) {
      case "home":
        return Email.TYPE_HOME;
      case "work":
        return Email.TYPE_WORK;
      case "mobile":
        return Email.TYPE_MOBILE;
      default:
        return Email.TYPE_OTHER;
    }
  }

  /**
   * Value holder for one postal address. It is filled either from four strings or from the nested
   * "address" map of a postalAddresses entry, and it is then read back field by field to fill one
   * StructuredPostal row.
   */
  class Address {
      private String city;
      private String state;
      private String street;
      private String zip;

      public Address(String city, String state, String street, String zip) {
          this.city = city;
          this.state = state;
          this.street = street;
          this.zip = zip;
      }

      /**
       * Reads city, state, street and zip from the map; state is later written to the provider's
       * REGION column.
       */
      public Address(ReadableMap address) {
          this.city = address.getString("city");
          this.state = address.getString("state");
          this.street = address.getString("street");
          this.zip = address.getString("zip");
      }

      public String getCity() {
          return this.city;
      }

      public String getState() {
          return this.state;
      }

      public String getStreet() {
          return this.street;
      }

      public String getZip() {
          return this.zip;
      }


  }

}
