package com.ixdarel.supercallrecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.adapters.CallRecord;
import com.ixdarel.adapters.SearchAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Funciones generales empleadas por el resto de Actividades
 */
@SuppressLint({"InflateParams", "RtlHardcoded"})
public class ContactHelper {
    public static SharedPreferences prefs;
    public static Editor prefsEditor;
    public static boolean exitPromptShown;
    public static String recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuperCallRecorder";
    public static String defaultRecordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuperCallRecorder";
    private ProgressDialog progressDialog;

    // Every construction reassigns the static prefs, prefsEditor and recordingPath. The static
    // theme, locale and dialog helpers read prefs, so at least one instance must exist before they
    // are called.
    public ContactHelper(Context context) {
        prefs = context.getSharedPreferences("com.ixdarel.supercallrecorder_preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The fallback is the current static value. An absent key therefore keeps the default
        // path, while an explicitly stored empty string is reset and saved again below.
        String currentPath = prefs.getString("recordingPath", recordingPath);
        if (currentPath.equalsIgnoreCase("")) {
            // setting the default recordingPath
            recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuperCallRecorder";
            prefsEditor.putString("recordingPath", recordingPath).commit();
        } else {
            recordingPath = currentPath;
        }

        // Only this default value is recomputed. recordingPath keeps whatever the preference held,
        // even if it differs from the default.
        defaultRecordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuperCallRecorder";
    }

    /**
     * Obtener el nombre del contacto a partir de su número
     *
     * @param context     el contexto
     * @param phoneNumber el número de teléfono
     * @return el nombre del contacto
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        Cursor cursor = null;

        // Returns null for null or "" before the content resolver is queried.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{PhoneLookup.DISPLAY_NAME};

            cursor = contentResolver.query(uri, projection, null, null, null);

            if (cursor == null) {
                return null;
            }

            // Only the first matching contact is used when several share the number.
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                contactName = cursor.getString(nameIndex);
            }

            if (!cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
        }

        return contactName;
    }

    /**
     * Obtener nombre, foto del contacto a partir de su número de teléfono
     *
     * @param context     the context
     * @param phoneNumber the phone number
     * @return par (nombre, imagen)
     */
    public static android.support.v4.util.Pair<String, String> getContactInfo(Context context, String phoneNumber) {
        android.support.v4.util.Pair<String, String> contactInfo = null;
        Cursor cursor = null;

        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{PhoneLookup._ID,
                    PhoneLookup.DISPLAY_NAME,
                    PhoneLookup.PHOTO_ID};

            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, projection, null, null, null);

            if (cursor == null) {
                return contactInfo;
            }

            if (cursor.moveToFirst()) {
                // The columns are read by name, so the order of the projection array above does
                // not matter.
                String id = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                String photo_id = cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_ID));

                String photoUri = null;
                // The contact URI is built only when PHOTO_ID is non-empty. Callers use a null
                // second value to mean "no photo" and draw a letter avatar instead.
                if ((id != null) && (photo_id != null) && (photo_id.length() > 0)) {
                    // Long.valueOf throws on a non-numeric id; that is caught below and the method
                    // returns null.
                    Uri contactPhotoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.valueOf(id));
                    photoUri = contactPhotoUri.toString();
                }

                contactInfo = new android.support.v4.util.Pair<String, String>(name, photoUri);
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally covers every path, including the early null-cursor return.
            try {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception ignored) {
                // do nothing
            }
        }

        return contactInfo;
    }

    /**
     * Extraer el número telefónico a partir del nombre del archivo
     *
     * @param filename nombre del archivo
     * @return número de telefono
     */
    public String parseNumberFromFileName(String filename) {
        String phoneNumber;

        try {
            filename = new File(filename).getName();
            // Worked example: "in_5551234_20150403_220409.amr" becomes
            // "5551234_20150403_220409.amr" here, then "5551234" on the next line. With no
            // underscore at all, indexOf gives -1, so the cut starts at 0 and keeps the whole
            // name.
            phoneNumber = filename.substring(filename.indexOf("_") + 1);
            // Needs a second underscore after the number; without one the end index is -1,
            // substring throws, and the method returns null.
            phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf("_"));

        } catch (Exception e) {
            // A null filename also lands here, so callers such as callNumber and
            // openContactHistory may receive null.
            phoneNumber = null;
        }

        return phoneNumber;
    }

    /**
     * Obtenga los dígitos que se producen después del primer subrayado (_)
     *
     * @param name the name
     * @return the after first underscore
     */
    public String getAfterFirstUnderscore(String name) {
        String afterUnderscore;

        try {
            // With no underscore, indexOf returns -1 and the +1 makes the start 0, so the whole
            // name comes back unchanged rather than null. Only a null name gives null.
            afterUnderscore = name.substring(name.indexOf("_") + 1);
        } catch (Exception e) {
            afterUnderscore = null;
        }

        return afterUnderscore;
    }

    /**
     * Obtener el drawable redondo a partir de su inicial, color y tamaño
     *
     * @param letter      la inicial del nombre o número amostrar
     * @param color       el color
     * @param size        el tamaño del drawable
     * @param defaultIcon la imagen predeterminada para usar si no se crean ninguna
     * @return el redondo drawable creado
     */
    private static Drawable createLetterAvatar(String letter, int color, int size, Drawable defaultIcon) {
        // Obtener el drawable redondo a partir de su inicial, color y tamaño:
        com.jalvotec.TextDrawable drawable = com.jalvotec.TextDrawable.builder().asConfig().setWidth(size).setHeight(size).asBuilder().buildRound(letter, color);

        // A null from the builder chain is replaced by the caller's default icon.
        return drawable != null ? drawable : defaultIcon;
    }

    /**
     * Obtenga el drawable redondo a partir de una cadena de variable (nombre o número)
     *
     * @param name         the contact name, if available
     * @param phoneNumber  the phone number
     * @param avatarStyle the avatarStyle
     * @param size          the size
     * @param defaultIcon   the default icon
     * @return the round drawable
     */
    public static Drawable createLetterAvatarFromName(String name, String phoneNumber, com.jalvotec.AvatarStyle avatarStyle, int size, Drawable defaultIcon) {
        // Obtener el nombre si está disponible, o de lo contrario obtener el número de teléfono
        String letterString = name;
        // An empty or null name falls back to the number; if both are empty the default icon is
        // returned below.
        if (TextUtils.isEmpty(letterString)) {
            letterString = phoneNumber;
        }

        // Si la cadena resultante está vacía, devuelva el ícono predeterminado
        if (TextUtils.isEmpty(letterString)) {
            return defaultIcon;
        }

        // Si el primer carácter es un dígito, devuelva el ícono predeterminado
        char firstLetter = letterString.charAt(0);

        // A leading digit gives the default icon, but a leading "+" is not a digit, so "+34..."
        // gets a "+" avatar.
        if (Character.isDigit(firstLetter)) {
            return defaultIcon;
        }

        // Obtener el color de la primera letra:
        int color = avatarStyle.getColor(String.valueOf(firstLetter));

        // Cree un redondo drawable a partir de la primera letra, el color y en el tamaño suministrado:
        com.jalvotec.TextDrawable drawable = com.jalvotec.TextDrawable.builder().asConfig().setWidth(size).setHeight(size).asBuilder().buildRound(String.valueOf(firstLetter), color);

        return drawable != null ? drawable : defaultIcon;
    }

    /**
     * Obtenga los dígitos que se producen después del primer subrayado ( _)
     *
     * @param name the name
     * @return the after first underscore
     */
    public String getAfterFirstUnderscoreSafe(String name) {
        String returnedValue;

        try {
            // Same rule as getAfterFirstUnderscore: no underscore returns the whole string, and
            // only a null name returns null.
            returnedValue = name.substring(name.indexOf("_") + 1);
        } catch (Exception e) {
            returnedValue = null;
        }

        return returnedValue;
    }

    /**
     * Cargar imagen del contacto
     *
     * @param context El contexto
     * @param name El nombre del contacto
     * @param number El número de teléfono del contacto
     * @return La imagen del contacto
     */
    static Drawable loadContactAvatar(Context context, String name, String number) {
        com.jalvotec.AvatarStyle avatarStyle = com.jalvotec.AvatarStyle.DEFAULT;
        // Send the default icon, we will return it if we could not create any avatar for the contact
        Drawable defaultIcon = ContextCompat.getDrawable(context, R.drawable.contact_avatar);
        // Tamaño del avatar
        int pictureSize = context.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);
        // name must be non-empty: charAt(0) throws on "" and on null before any lookup is made.
        String firstLetter = String.valueOf(name.charAt(0));
        // Names that start with a digit, usually a bare number used as the name, always fall back
        // to the default icon rather than a letter avatar.
        boolean isDigit = Character.isDigit(name.charAt(0));
        // Obtener el color del avatar a partir de la primera letra
        int avatarColor = avatarStyle.getColor(firstLetter);

        // Obtener info de contacto
        ContentResolver contentResolver = context.getContentResolver();
        Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor contactCursor = contentResolver.query(contactUri,
                new String[]{PhoneLookup._ID},
                null, null, null);

        if (contactCursor == null) {
            return defaultIcon;
        }

        if (contactCursor.moveToFirst()) {
            // ESTE CONTACTO SE HA ENCONTRADO, POR LO TANTO, PODEMOS OBTENER EL ID
            int idIndex = contactCursor.getColumnIndex(PhoneLookup._ID);
            String contactId = contactCursor.getString(idIndex);
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId));
            InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    uri);
            // The cursor is closed before the return in both branches, since each branch returns
            // directly.
            contactCursor.close();

            if (in == null) {
                // Si no hay foto de contacto disponible, utilice su primera letra y color:
                if (isDigit) {
                    return defaultIcon;
                } else {
                    return createLetterAvatar(firstLetter, avatarColor, pictureSize, defaultIcon);
                }

            } else {
                // Si hay una foto disponible, aplique una máscara circular en él para crear un contacto recortado circular usuario imagen:
                BufferedInputStream buf = new BufferedInputStream(in);
                Bitmap bMap = BitmapFactory.decodeStream(buf);
                try {
                    buf.close();
                } catch (IOException ignored) {
                    // do nothing
                }
                // decodeStream's result goes straight into makeCircular, which reads its width, so
                // the photo stream must decode to a bitmap.
                bMap = makeCircular(bMap);

                return new BitmapDrawable(context.getResources(), bMap);
            }

        } else {
            // No existe información para el contacto en cuestión, por lo que podemos cerrar el cursor y regresar:
            if (!contactCursor.isClosed()) {
                contactCursor.close();
                contactCursor = null;
            }

            if (isDigit) {
                return defaultIcon;
            } else {
                return createLetterAvatar(firstLetter, avatarColor, pictureSize, defaultIcon);
            }
        }
    }

    /**
     * Recorta el mapa de bits suministrado en forma circular
     *
     * @param bitmap el mapa de bits
     * @return the bitmap
     */
    private static Bitmap makeCircular(Bitmap bitmap) {
        // The output has the same size as the input and is ARGB_8888, so the area outside the
        // circle can be fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so only the circle drawn next counts as destination
        // for SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters: with SRC_IN, the photo's pixels are kept where
        // the circle is opaque, so the grey never shows.
        paint.setColor(color);

        // The radius is half the width, centred on the bitmap. A square photo gives a full circle;
        // a wider-than-tall photo has its top and bottom cut flat.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        // SRC_IN keeps the source (the photo) only where the destination (the circle) already has
        // pixels, which produces the round crop.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /*
     * Cargar la imagen del contacto ---------------------------------------------------------
     */

    /**
     * Obtenga la foto guardada de un contacto utilizando el número de teléfono
     *
     * @param context     El contexto
     * @param phoneNumber El número de teléfono
     * @return the contact's saved photo, or null
     */
    public Drawable loadContactPhotoDrawable(Context context, String phoneNumber) {
        String contactId;
        Uri phoneNumberUri;
        Uri contactUri;
        InputStream photoDataStream;
        Cursor cursor = null;

        // Obtener la id de usuario usando el número telefónico:
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        phoneNumberUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        cursor = context.getContentResolver().query(phoneNumberUri,
                new String[]{PhoneLookup._ID},
                null, null, null);

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            // This contact has been found so we can get the id:
            int idIndex = cursor.getColumnIndex(PhoneLookup._ID);
            contactId = cursor.getString(idIndex);
            contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId));
            photoDataStream = Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    contactUri);

            // The cursor is no longer needed once the id has been read, so it is closed before the
            // stream is decoded.
            cursor.close();

            if (photoDataStream == null) {
                return null;
            }

            BufferedInputStream buf = new BufferedInputStream(photoDataStream);
            Bitmap photoBitmap = BitmapFactory.decodeStream(buf);
            try {
                buf.close();
            } catch (IOException ignored) {
                // do nothing
            }

            return new BitmapDrawable(context.getResources(), photoBitmap);

        } else {
            // No existe información para el contacto en cuestión:
            if (!cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

            return null;
        }
    }

    /*
     * Números de grabación
     * ------------------------------------------------------------------------
     * ---------------------------------
     */

    public void addRecordNumber(Context context, String phoneNumber) {
        // The numbers are stored as keys of one JSON object in the "recordNumbers" preference,
        // with each key mapped to itself. Adding a number that is already there overwrites the
        // entry, so duplicates collapse.
        try {
            // Whitespace is removed only on add: "555 123 4567" is stored as "5551234567".
            // removeRecordNumber and isRecordNumber use the string exactly as given, so callers
            // must pass the whitespace-free form to match.
            phoneNumber = phoneNumber.replaceAll("\\s+", "");
            String numbers = prefs.getString("recordNumbers", "{}");
            JSONObject jsonObject = new JSONObject(numbers);
            jsonObject.put(phoneNumber, phoneNumber);
            prefsEditor.putString("recordNumbers", jsonObject.toString()).commit();

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    // Returns the stored keys, or an empty list when the preference is missing or cannot be
    // parsed. The list is a fresh copy, so changing it does not change the stored data.
    public ArrayList<String> getRecordNumbers() {
        ArrayList<String> recordNumbers = new ArrayList<String>();

        try {
            String numbers = prefs.getString("recordNumbers", "{}");
            JSONObject jsonObject = new JSONObject(numbers);
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String phoneNumber = iterator.next();
                recordNumbers.add(phoneNumber);
            }

        } catch (Exception ignored) {
        }

        return recordNumbers;
    }

    // Removing a key that is not present is a no-op, but the unchanged object is still written
    // back.
    public void removeRecordNumber(Context context, String phoneNumber) {
        try {
            String numbers = prefs.getString("recordNumbers", "{}");
            JSONObject jsonObject = new JSONObject(numbers);
            jsonObject.remove(phoneNumber);
            prefsEditor.putString("recordNumbers", jsonObject.toString()).commit();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Overwrites the preference with "{}", so afterwards getRecordNumbers returns an empty list.
    public void clearRecordNumbers() {
        try {
            prefs.getString("recordNumbers", "{}");
            prefsEditor.putString("recordNumbers", new JSONObject().toString()).commit();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // The comparison ignores case, which matters only for non-digit characters. A null phoneNumber
    // never matches.
    public boolean isRecordNumber(Context context, String phoneNumber) {
        boolean isRecordNumber = false;
        ArrayList<String> numbers = getRecordNumbers();

        Iterator<String> iterator = numbers.iterator();
        while (iterator.hasNext()) {
            String number = iterator.next();

            if (number.equalsIgnoreCase(phoneNumber)) {
                isRecordNumber = true;
                break;
            }
        }

        return isRecordNumber;
    }

    /*
     * Ignorar lista de números
     * ------------------------------------------------------------------
     * ---------------------------
     */

    public void addIgnoreNumber(Context context, String phoneNumber) {
        // Same storage scheme as the record list, but under the "ignoreNumbers" key. Whitespace is
        // stripped here only, so removal and lookup need the stripped form.
        try {
            phoneNumber = phoneNumber.replaceAll("\\s+", "");
            String numbers = prefs.getString("ignoreNumbers", "{}");
            JSONObject jsonObject = new JSONObject(numbers);
            jsonObject.put(phoneNumber, phoneNumber);
            prefsEditor.putString("ignoreNumbers", jsonObject.toString()).commit();

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    // Returns an empty list on a missing or unparseable preference; the list is a copy of the
    // stored keys.
    public ArrayList<String> getIgnoreNumbers() {
        ArrayList<String> ignoreNumbers = new ArrayList<>();

        try {
            String numbers = prefs.getString("ignoreNumbers", "{}");
            JSONObject jsonObject = new JSONObject(numbers);
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String phoneNumber = iterator.next();
                ignoreNumbers.add(phoneNumber);
            }

        } catch (Exception ignored) {
        }

        return ignoreNumbers;
    }

    public void removeIgnoreNumber(Context context, String phoneNumber) {
        try {
            String numbers = prefs.getString("ignoreNumbers", "{}");
            JSONObject jsonObject = new JSONObject(numbers);
            jsonObject.remove(phoneNumber);
            prefsEditor.putString("ignoreNumbers", jsonObject.toString()).commit();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void clearIgnoreNumbers() {
        try {
            prefs.getString("ignoreNumbers", "{}");
            prefsEditor.putString("ignoreNumbers", new JSONObject().toString()).commit();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Case-insensitive linear scan over the whole ignore list; it stops at the first match.
    public boolean isIgnoreNumber(Context context, String phoneNumber) {
        boolean isIgnoreNumber = false;
        ArrayList<String> numbers = getIgnoreNumbers();

        Iterator<String> iterator = numbers.iterator();
        while (iterator.hasNext()) {
            String number = iterator.next();

            if (number.equalsIgnoreCase(phoneNumber)) {
                isIgnoreNumber = true;
                break;
            }
        }

        return isIgnoreNumber;
    }

    /*
     * Toasts & Dialogos & Tarjetas ---------------------------------------------------------
     */

    public static void showInfoDialog(Context context, String title, String message) {
        Builder alertBuilder = new Builder(new ContextThemeWrapper(context, R.style.Theme_Dim));
        alertBuilder.setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(context.getString(R.string.ok), null);

        // The animation must be set on the created dialog's window before show(); the window can
        // be null, hence the check.
        Dialog alertDialog = alertBuilder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }
        alertDialog.show();
    }

    /**
     * Mostrar un Toast (de corta duración) (se puede llamar desde cualquier hilo, incluido el hilo de la interfaz de usuario)
     *
     * @param context   el contexto
     * @param text      el mensaje de tostado
     */
    public static void showShortToast(Context context, String text) {
        // Posting to the main looper lets this run from any thread. The context is held until the
        // toast shows, so the Application context is the one that will not outlive a screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showErrorDialog(Context context, String title, String message) {
        Builder alertBuilder = new Builder(new ContextThemeWrapper(context, R.style.Theme_Dim));
        alertBuilder.setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(context.getString(R.string.ok), null);

        Dialog alertDialog = alertBuilder.create();
        if (alertDialog.getWindow() != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
            }
        }

        alertDialog.show();
    }

    public void showProgressDialog(Context context, String message) {
        if (context == null) {
            return;
        }

        // Indeterminate, and cancelable is not set here. Only the latest dialog is kept in the
        // field, so dismissProgressDialog closes only that one.
        progressDialog = ProgressDialog.show(context, null, message, true);
    }

    public void dismissProgressDialog() {
        // Safe to call when nothing was shown or after the dialog was already closed.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    /*
     * Archivos -------------------------------------------------------------
     */

    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        // FileOutputStream truncates an existing destination, so the copy overwrites rather than
        // appends. Both streams are closed however the copy ends.
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream output = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of file; a read of 0 bytes, which only a zero-length buffer
            // produces, would also end the loop.
            while ((length = in.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        }
    }

    public String getFileExtension(String currentPath) {
        // Going through Uri.fromFile percent-encodes the path before the extension is taken.
        // Worked example: "/x/in_1_20150403_220409.amr" gives "amr"; a name without a dot gives
        // "", and the MIME type becomes just "audio/".
        Uri fileUri = Uri.fromFile(new File(currentPath));
        return MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
    }

    public static boolean isCallRecordingFile(File file) {
        // The name is upper-cased first, so the markers match however the file was named, and only
        // regular files qualify, never folders.
        return (file.isFile())
                && ((org.apache.commons.lang3.StringUtils.contains(file.getName().toUpperCase(), "INCOMING"))
                || (org.apache.commons.lang3.StringUtils.contains(file.getName().toUpperCase(), "OUTGOING")) || (org.apache.commons.lang3.StringUtils
                .contains(file.getName().toUpperCase(), "_UNKNOWN")));
    }

    public static boolean isIncomingFileName(String fileName) {
        return (org.apache.commons.lang3.StringUtils.contains(fileName.toUpperCase(), "INCOMING"));
    }

    public static boolean isOutgoingFileName(String fileName) {
        return (org.apache.commons.lang3.StringUtils
                .contains(fileName.toUpperCase(), "OUTGOING"));
    }

    public boolean hasIncomingMarker(String fileName) {
        boolean incomingFile = false;
        // contains() matches "INCOMING" anywhere in the name, in any case after upper-casing.
        fileName = fileName.toUpperCase();

        if (fileName.contains("INCOMING")) {
            incomingFile = true;
        } else {
            incomingFile = false;
        }

        return (incomingFile);
    }

    public void showExitDialog(final Activity activity) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int which) {
                // Every button finishes the activity; the negative one also stores
                // exitPrompt=false, so callers that check it stop showing this dialog.
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        activity.finish();
                        break;

                    case Dialog.BUTTON_NEUTRAL:
                        AppPromoter.showMoreApps(activity);
                        activity.finish();
                        break;

                    case Dialog.BUTTON_NEGATIVE:
                        prefsEditor.putBoolean("exitPrompt", false).commit();
                        activity.finish();
                        break;
                }
            }
        };

        // CREAR DIÁLOGO DE SALIDA
        Builder alertBuilder = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
        alertBuilder.setTitle(activity.getString(R.string.exit_app))
                .setIcon(android.R.drawable.ic_delete)
                .setMessage(activity.getString(R.string.exit_message_more_app))
                .setPositiveButton(activity.getString(R.string.yes), onClickListener)
                .setNeutralButton(activity.getString(R.string.more_apps), onClickListener)
                .setNegativeButton(activity.getString(R.string.do_not_show), onClickListener);

        Dialog alertDialog = alertBuilder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }

        // MOSTRAR DIÁLOGO DE SALIDA ALERTA
        alertDialog.show();
    }

    // mkdir creates only the last folder level. createNewFile returns false if ".nomedia" already
    // exists and throws IOException if the folder could not be made.
    public boolean createNoMediaFile(Context context) throws IOException {
        boolean success = false;
        File path = new File(ContactHelper.recordingPath);
        if (!path.exists()) {
            path.mkdir();
        }

        File noMediaFile = new File(path + File.separator + ".nomedia");
        success = noMediaFile.createNewFile();

        // Media apps are told to rescan so the hidden state of the folder takes effect.
        notifyMediaScanner(context);
        return success;
    }

    // Returns false both when no ".nomedia" file was present and when the delete failed.
    public boolean deleteNoMediaFile(Context context) {
        boolean delete = false;

        File path = new File(ContactHelper.recordingPath);
        if (!path.exists()) {
            path.mkdir();
        }

        File noMediaFile = new File(path + File.separator + ".nomedia");
        if (noMediaFile.exists()) {
            delete = noMediaFile.delete();
        }

        notifyMediaScanner(context);

        return delete;
    }

    public void notifyMediaScanner(Context context) {
        try {
            // Both broadcasts are best effort: if the system refuses them or the shell command
            // fails, the exception is swallowed and the method returns normally.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));

            // This will make the media scanner scan for the changes:
            Runtime.getRuntime().exec(
                    "am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"
                            + Environment.getExternalStorageDirectory());

        } catch (Exception e) {
        }
    }

    /**
     * Check if the noMedia file exists
     *
     * @return true if the noMedia file is found
     */
    public boolean hasNoMediaFile() {
        // A lookup with a side effect: the recording folder is created if missing.
        File path = new File(ContactHelper.recordingPath);
        if (!path.exists()) {
            path.mkdir();
        }

        File noMediaFile = new File(path + File.separator + ".nomedia");
        if (noMediaFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Mostrar un Toast (de larga duración) (se puede llamar desde cualquier hilo, incluido el hilo de la interfaz de usuario)
     *
     * @param context   el contexto
     * @param text      el mensaje de tostado
     */
    public static void showLongToast(Context context, String text) {
        // Same main-thread posting as showShortToast, with the long duration.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Intentar extraer la fecha y hora de la llamada a partir del nombre del archivo a partir de los dígitos
     *
     * @param filename nombre del archivo
     * @return la fecha y hora de la llamada como objeto Date
     */
    public static Date parseDateFromFileName(String filename) {
        Date dateStarted;
        String dateString;
        String timeString;

        try {
            filename = new File(filename).getName();
            // Extraer cadena de dígitos con marca de tiempo nombre de archivo:
            filename = filename.substring(filename.indexOf("_") + 1);
            filename = filename.substring(filename.indexOf("_") + 1);
            dateString = filename.substring(0, filename.indexOf("_"));
            dateString = formatDateDigits(dateString);

            timeString = filename.substring(filename.indexOf("_"));
            // Worked example for "in_5551234_20150403_220409.amr": after the two cuts above the
            // rest is "20150403_220409.amr", the date is "20150403" → "2015-04-03", and this slice
            // from the "_" to the last "." gives "220409" → "22:04:09". A name with no "." after
            // the time makes the end index -1, and substring throws.
            timeString = timeString.substring(1, timeString.lastIndexOf("."));
            timeString = formatTimeDigits(timeString);

            // Analizar fecha formateada para obtener el objeto de fecha:
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String finalDate = dateString + " " + timeString;

            try {
                // The formatter has no explicit locale, but the pattern is all digits, so the
                // result does not depend on the language chosen in applyLocale.
                dateStarted = formatter.parse(finalDate);
            } catch (ParseException e) {
                dateStarted = null;
                e.printStackTrace();
            }

        } catch (Exception e) {
            dateStarted = null;
        }

        return dateStarted;
    }

    /**
     * Date as text: 20150403 -> 2015-04-03
     *
     * @param inputDateString fecha como texto: 20150403
     * @return fecha como texto: 2015-04-03
     */
    private static String formatDateDigits(String inputDateString) {
        // Needs at least eight characters; a shorter string throws, which parseDateFromFileName
        // turns into null.
        String year = inputDateString.substring(0, 4); // 2015
        String month = inputDateString.substring(4, 6); // 04
        String day = inputDateString.substring(6, 8); // 03

        return year + "-" + month + "-" + day;
    }

    /**
     * Time as text: 220409 -> 22:04:09
     *
     * @param inputTimeString Hora como texto: 220409
     * @return hora como texto: 22:04:09
     */
    private static String formatTimeDigits(String inputTimeString) {
        // Needs at least six characters; a shorter string throws, which parseDateFromFileName
        // turns into null.
        String hours = inputTimeString.substring(0, 2); // 22
        String minutes = inputTimeString.substring(2, 4); // 04
        String seconds = inputTimeString.substring(4, 6); // 09

        return hours + ":" + minutes + ":" + seconds;
    }

    public static String formatDateTime(Date inputDate) {
        // Formatear fecha objeto para crear fecha como texto:
        String targetFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat outputFormat = new SimpleDateFormat(targetFormat);
        // Worked example: 3 April 2015 at 22:04:09 gives "2015-04-03 22:04:09". A null date throws
        // NullPointerException.
        return outputFormat.format(inputDate);
    }

    /**
     * Formatea un objeto Date, de esta manera: 04 Ene 2015 22:04:09
     *
     * @param dateStarted El objeto de fecha formateado
     * @return La fecha formateada como una cadena ( 04 Ene 2015 22:04:09 )
     */
    public static String formatDisplayDate(Date dateStarted) {
        // Formatear fecha objeto para crear fecha como texto:
        String targetFormat = "dd MMM yyyy HH:mm:ss";
        SimpleDateFormat outputFormat = new SimpleDateFormat(targetFormat);
        // The month abbreviation follows the default locale set by applyLocale, e.g. "03 Apr 2015
        // 22:04:09" in English and "03 abr 2015 22:04:09" in Spanish.
        return outputFormat.format(dateStarted);
    }

    /*
     * Barra de acción & Tema ----------------------------------------------------
     * ----------------------------
     */

    /**
     * Configure el color de action bar
     * Configure el color de action bar
     *
     * @param activity  La actividad de origen (padre)
     * @param actionBar El action bar
     */
    @SuppressLint("RtlHardcoded")
    public static void applyActionBarTheme(Activity activity, android.support.v7.app.ActionBar actionBar) {
        // The theme id is stored as a string and parsed here: a non-numeric value throws
        // NumberFormatException, and an absent key means theme 5.
        int savedTheme = Integer.parseInt(prefs.getString("savedTheme", "5"));

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Set action bar background color:
        if (savedTheme == 0) { // negro
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.basic_bar_back));
        } else if (1 == savedTheme) { // negro azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.black_blue_bar));
        } else if (2 == savedTheme) { // madera azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.wood_blue_bar));
        } else if (3 == savedTheme) { // gris azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_blue_bar));
        } else if (4 == savedTheme) { // madera gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_wood));
        } else if (5 == savedTheme) { // rojo azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.red_blue_bar));
        } else if (6 == savedTheme) { // verde
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.green));
        }
        else if (8 == savedTheme) { // azul azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.blue_blue_bar));
        }else if (9 == savedTheme) { // azul gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));
        }
    }

    /**
     * Configurar el color de action bar con elementos de grupo
     *
     * @param activity    La actividad de origen (padre)
     * @param actionBar   El action bar
     * @param actionGroup Los elementos del grupo
     */
    @SuppressLint("RtlHardcoded")
    public static void applyActionBarThemeWithGroup(final Activity activity, android.support.v7.app.ActionBar actionBar, ViewGroup actionGroup) {
        /* ---- Configurar el color de action bar -------------------------------- */
        int savedTheme = Integer.parseInt(prefs.getString("savedTheme", "5"));
        // Right-aligned and vertically centred, so the inflated buttons sit at the end of the bar.
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        final ViewGroup actionBarView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.menu_button_action_bar, null);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(actionBarView, layoutParams);

        // Obtenga el texto de action bar:
        String titleText = actionBar.getTitle().toString();

        // cambiar el color del texto
        try {
            // The text is first made white for the dark themes; only the final fallback branch
            // below rewraps it in black.
            actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + titleText + "</font>"));
        } catch (Exception e) {
        }

        // Configurar el color de fondo de la barra de acción y del grupo
        if (savedTheme == 0) { // negro
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.basic_bar_back));

            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_black));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_black));
            }
        } else if (1 == savedTheme) { // negro azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.black_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_black));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_black));
            }
        } else if (2 == savedTheme) { // madera azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.wood_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_wood));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_wood));
            }
        } else if (3 == savedTheme) { // gris azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.grey_back));
            }
        } else if (4 == savedTheme) { // madera gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_wood));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_grey));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_grey));
            }
        } else if (5 == savedTheme) { // rojo azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.red_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.red_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.red_back));
            }
        } else if (6 == savedTheme) { // verde
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.green));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.green_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.green_back));
            }
        }
        else if (9 == savedTheme) { // azul gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));
            }
        }
        else if (8 == savedTheme) { // azul azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.blue_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_blue));
            }
        }
        else {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.light_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_white));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_white));
            }

            // changing the text color
            String plainTitle = actionBar.getTitle().toString();

            try {
                actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + plainTitle + "</font>"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Configurar el color de action bar con un botón redondo
     *
     * @param activity  La actividad de origen (padre)
     * @param actionBar   El action bar
     * @param actionGroup Los elementos del grupo
     */
    public static void applyButtonActionBarTheme(Activity activity, android.support.v7.app.ActionBar actionBar, ViewGroup actionGroup) {
        // Configurar el color de action bar con elementos de grupo:
        int savedTheme = Integer.parseInt(prefs.getString("savedTheme", "5"));
        // Same layout params as applyActionBarThemeWithGroup; this variant inflates
        // button_action_bar as the custom view.
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ViewGroup actionBarView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.button_action_bar, null);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(actionBarView, layoutParams);

        // Obtenga el texto de action bar:
        String titleText = actionBar.getTitle().toString();


        // cambiar el color del texto
        try {
            actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + titleText + "</font>"));
        } catch (Exception e) {
        }

        if (savedTheme == 0) { // negro
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.basic_bar_back));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_black));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_black));
            }
        } else if (1 == savedTheme) { // negro azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.black_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_black));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_black));
            }
        } else if (2 == savedTheme) { // madera azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.wood_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_wood));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_wood));
            }
        } else if (3 == savedTheme) { // gris azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.grey_back));
            }
        } else if (4 == savedTheme) { // madera gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_wood));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_grey));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_grey));
            }
        } else if (5 == savedTheme) { // rojo azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.red_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.red_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.red_back));
            }
        } else if (6 == savedTheme) { // verde
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.green));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.green_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.green_back));
            }
        }

        else if (9 == savedTheme) { // azul gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));
            }
        }
        else if (8 == savedTheme) { // azul azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.blue_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_blue));
            }
        } else {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.light_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_white));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_white));
            }

            // changing the text color
            String plainTitle = actionBar.getTitle().toString();
            try {
                actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + plainTitle + "</font>"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Configurar el color de action bar con un botón redondo
     *
     * @param activity  La actividad de origen (padre)
     * @param actionBar El action bar
     * @param actionGroup Los elementos del grupo
     */
    public static void applyFullActionBarTheme(Activity activity, android.support.v7.app.ActionBar actionBar, ViewGroup actionGroup, ViewGroup actionBarView) {
        // Configurar el color de action bar con elementos de grupo:
        int savedTheme = Integer.parseInt(prefs.getString("savedTheme", "5"));
        // Here the custom view is supplied by the caller instead of being inflated, so the caller
        // keeps its reference.
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(actionBarView, layoutParams);

        // Obtenga el texto de action bar:
        String titleText = actionBar.getTitle().toString();

        // changing the text color
        try {
            actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + titleText + "</font>"));
        } catch (Exception ignored) {
            // Do nothing
        }

        if (savedTheme == 0) { // negro
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.basic_bar_back));
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.basic_bar_back));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_black));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_black));
            }
        } else if (1 == savedTheme) { // negro azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.black_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_black));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_black));
            }
        } else if (2 == savedTheme) { // madera azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.wood_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_wood));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_wood));
            }
        } else if (3 == savedTheme) { // gris azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.grey_back));
            }
        } else if (4 == savedTheme) { // madera gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.grey_wood));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.repeating_grey));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.repeating_grey));
            }
        } else if (5 == savedTheme) { // rojo azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.red_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.red_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.red_back));
            }
        } else if (6 == savedTheme) { // verde
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.green));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.green_back));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.green_back));
            }
        }

        else if (9 == savedTheme) { // azul gris
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_blue_grey));
            }
        }
        else if (8 == savedTheme) { // azul azul
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.blue_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_blue));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_blue));
            }
        } else {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.light_blue_bar));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                actionGroup.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.back_white));
            } else {
                actionGroup.setBackground(ContextCompat.getDrawable(activity, R.drawable.back_white));
            }

            // changing the text color
            String plainTitle = actionBar.getTitle().toString();

            try {
                actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + plainTitle + "</font>"));
            } catch (Exception ignored) {
                // Do nothing
            }
        }
    }

    /*
     * Elementos de la lista & Opciones
     * -------------------------------------------------------------------
     * ---------------------------------
     */

    /**
     * Cree la vista del elemento de grabación: mostrando el avatar del contacto, nombre, número y fecha:
     *
     * @param activity    La actividad de origen (padre)
     * @param filePath    la ruta de archivo
     * @param layoutInflater El inflador de vista
     * @return la vista de archivo creada
     */
    public View createRecordingItemView(Activity activity, String filePath, LayoutInflater layoutInflater) {
        View titleView = null;

        try {
            titleView = layoutInflater.inflate(R.layout.option_list_title_view, null);

            // Prepararnos para mostrar el nombre:
            String name;
            String fileName;
            String phoneNumber;
            String formattedDateTime;

            String photoUri = null;
            Drawable phoneIcon = ContextCompat.getDrawable(activity, R.drawable.ic_call_incoming_holo_dark);
            Drawable outIcon = ContextCompat.getDrawable(activity, R.drawable.ic_call_outgoing_holo_dark);
            com.jalvotec.AvatarStyle avatarStyle = com.jalvotec.AvatarStyle.DEFAULT;
            Drawable defaultIcon = ContextCompat.getDrawable(activity, R.drawable.contact_avatar);
            int pictureSize = activity.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);

            fileName = new File(filePath).getName();
            phoneNumber = parseNumberFromFileName(fileName);

            android.support.v4.util.Pair<String, String> contactInfo = getContactInfo(activity, phoneNumber);

            if (contactInfo != null) {
                name = contactInfo.first;
                photoUri = contactInfo.second;
            } else {
                name = null;
            }

            // With no contact match, or an empty display name, the parsed number is shown as the
            // name; this can still be null when the file name has no second underscore.
            if ((name == null) || (name.length() <= 0)) {
                // ID de llamador:
                name = phoneNumber;
            }

            Date callDate = parseDateFromFileName(filePath);
            // A null date from the parser makes format throw, which drops to the outer catch and
            // returns a null view. Callers then show the plain text header instead of the custom
            // title.
            formattedDateTime = formatDateTime(callDate);

            // elección del icono
            if (!new File(filePath).getName().toUpperCase().contains("INCOMING")) {
                phoneIcon = outIcon;
            }

            ImageView contactImage = (ImageView) titleView.findViewById(R.id.picture);
            // cargar avatar de contacto
            try {
                // No photo URI means either no contact match or a contact without PHOTO_ID, so a
                // letter avatar is drawn instead.
                if (photoUri == null) {
                    contactImage.setImageDrawable(createLetterAvatarFromName(name, phoneNumber, avatarStyle, pictureSize, defaultIcon));
                } else {
                    com.squareup.picasso.Picasso.with(activity).load(photoUri).placeholder(defaultIcon).error(defaultIcon).into(contactImage);
                }
            } catch (Exception e) {
                contactImage.setImageDrawable(createLetterAvatarFromName(name, phoneNumber, avatarStyle, pictureSize, defaultIcon));
                e.printStackTrace();
                AppLogger.log(e.getMessage());
            }

            // Configurar el nombre del contacto
            TextView contactName = (TextView) titleView.findViewById(R.id.contactName);
            contactName.setText(name);

            TextView contactNumberText = (TextView) titleView.findViewById(R.id.phone_number);
            contactNumberText.setText(phoneNumber);
            contactNumberText.setCompoundDrawablesWithIntrinsicBounds(phoneIcon, null, null, null);

            TextView callDateText = (TextView) titleView.findViewById(R.id.call_dated);
            callDateText.setText(formattedDateTime);

        } catch (Exception e) {
            titleView = null;
        }

        return (titleView);
    }

    /**
     * Mostrar las opciones: Reproducir, Borrar, Compartir, Enviar mensaje ...
     *
     * @param activity   La actividad
     * @param actionBar  El action bar
     * @param filePath   La ruta de archivo
     * @param fileIndex  El índice de la lista
     */
    public void showRecordingOptions(final HistoryContactActivity activity, final android.support.v7.app.ActionBar actionBar,
                                     final String filePath, final int fileIndex) {
        // PREPARAR LA VISTA DE OPCIONES (TÍTULO):
        // Preparación para el inflado de LayoutInflater vista:
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View titleView = createRecordingItemView(activity, filePath, layoutInflater);

        // PREPARAR LISTA DE OPCIONES DE VISTA:
        final String[] options = activity.getResources().getStringArray(R.array.options);
        View optionView = layoutInflater.inflate(R.layout.option_list_view, null);
        ListView optionListView = (ListView) optionView.findViewById(R.id.listView);

        // PREPARAR DIÁLOGO ALERTA:
        Builder alertBuilder = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));

        if (titleView == null) {
            // OPCIONES SIMPLE CON ENCABEZADO DE TEXTO
            alertBuilder
                    .setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_recording))
                    .setView(optionView)
                    .setTitle(activity.getString(R.string.option_heading));

        } else {
            // CREAR CUADRO DE TÍTULO DE VISTA DE LA LISTA:
            alertBuilder.setCustomTitle(titleView).setView(optionView);
        }

        final Dialog optionDialog = alertBuilder.create();
        // Anime la finalización:
        if (optionDialog.getWindow() != null) {
            optionDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, options);
        optionListView.setAdapter(arrayAdapter);

        // Establecer un listener para que el usuario haga clic en las diferentes opciones
        optionListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
                // position is the row index in R.array.options, so the cases below must stay in
                // the same order as that array's entries.
                String recordingFileName = new File(filePath).getName();

                // Seleccione la acción, de acuerdo con el usuario ha seleccionado
                // el índice del elemento en la lista de opciones, mediante "switch":
                switch (position) {
                    case 0: // Jugar
                        playRecording(activity, filePath, recordingFileName);
                        break;

                    case 1: // Borrar
                        confirmDeleteRecording(activity, actionBar, filePath, fileIndex);
                        break;

                    case 2: // Guardar
                        activity.chooseFolder(filePath, recordingFileName);
                        break;

                    case 3: // Llamar
                        callNumber(activity, recordingFileName);
                        break;

                    case 4: // SMS
                        sendSms(activity, recordingFileName);
                        break;

                    case 5: // Compartir
                        shareRecording(activity, filePath);
                        break;

                    case 6: // Historial de contacto
                        openContactHistory(activity, recordingFileName);
                        break;
                }

                // Cerrar la lista de opciones:
                optionDialog.dismiss();
            }
        });

        // Aquí se muestra la vista, y se ajusta al tamaño correcto (diálogo modal):
        optionDialog.show();
    }

    /**
     * Mostrar las opciones: Reproducir, Borrar, Compartir, Enviar mensaje ...
     *
     * @param activity   La actividad
     * @param actionBar  El action bar
     * @param filePath   La ruta de archivo
     * @param call El elemento
     */
    public void showSearchRecordingOptions(final Search activity, final android.support.v7.app.ActionBar actionBar,
                                           final String filePath, final CallRecord call) {
        // PREPARAR LA VISTA DE OPCIONES (TÍTULO):
        // Preparación para el inflado de LayoutInflater vista:
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View titleView = createRecordingItemView(activity, filePath, layoutInflater);

        // PREPARAR LISTA DE OPCIONES DE VISTA:

        String[] allOptions = activity.getResources().getStringArray(R.array.options);
        List<String> optionList = new ArrayList<String>(Arrays.asList(allOptions));
        // Removes by index, not by value, so always the last entry of the array is dropped. With a
        // seven-entry array, position 6 never reaches the switch below.
        optionList.remove(allOptions.length - 1); // eliminar la última opción
        String[] options = optionList.toArray(new String[allOptions.length - 1]);
        View optionView = layoutInflater.inflate(R.layout.option_list_view, null);
        ListView optionListView = (ListView) optionView.findViewById(R.id.listView);

        // PREPARAR DIÁLOGO ALERTA:
        Builder alertBuilder = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));

        if (titleView == null) {
            // OPCIONES SIMPLE CON ENCABEZADO DE TEXTO
            alertBuilder
                    .setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_recording))
                    .setView(optionView)
                    .setTitle(activity.getString(R.string.option_heading));

        } else {
            // CREAR CUADRO DE TÍTULO DE VISTA DE LA LISTA:
            alertBuilder.setCustomTitle(titleView).setView(optionView);
        }

        final Dialog optionDialog = alertBuilder.create();
        // Anime la finalización:
        if(optionDialog.getWindow() != null) {
            optionDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }

        // MOSTRAR OPCIONES:
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, options);
        optionListView.setAdapter(arrayAdapter);



        // Establecer un listener para que el usuario haga clic en las diferentes opciones:
        optionListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
                final String recordingFileName = new File(filePath).getName();

                // Seleccione la acción, de acuerdo con el usuario ha seleccionado
                // el índice del elemento en la lista de opciones, mediante "switch":
                switch (position) {
                    case 0: // Jugar
                        playRecording(activity, filePath, recordingFileName);
                        break;

                    case 1: // Borrar
                        confirmDeleteSearchRecording(activity, actionBar, filePath, call);
                        break;

                    case 2: // Guardar
                        activity.chooseSaveFolder(filePath, recordingFileName);
                        break;

                    case 3: // Llamar
                        callNumber(activity, recordingFileName);
                        break;

                    case 4: // SMS
                        sendSms(activity, recordingFileName);
                        break;

                    case 5: // Compartir
                        shareRecording(activity, filePath);
                        break;

                    case 6: // Historial de contacto
                        openContactHistory(activity, recordingFileName);
                        break;
                }

                // Cerrar la lista de opciones:
                optionDialog.dismiss();
            }
        });

        // Aquí se muestra la vista, y se ajusta al tamaño correcto (diálogo modal):
        optionDialog.show();
    }

    /**
     * Mostrar las opciones: Reproducir, Borrar, Compartir, Enviar mensaje ...
     *
     * @param activity   La actividad
     * @param filePath   La ruta de archivo
     */
    public void showMainRecordingOptions(final MainActivity activity, final String filePath) {
        // Preparación para el inflado de LayoutInflater vista:
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // PREPARAR LISTA DE OPCIONES DE VISTA:
        final String[] options = activity.getResources().getStringArray(R.array.options);
        View optionView = layoutInflater.inflate(R.layout.option_list_view, null);
        ListView optionListView = (ListView) optionView.findViewById(R.id.listView);

        // PREPARAR VISTA DE OPCIONES (TÍTULO):
        View titleView = createRecordingItemView(activity, filePath, layoutInflater);

        // PREPARAR DIÁLOGO ALERTA:
        Builder alertBuilder = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));

        if (titleView == null) {
            // OPCIONES SIMPLE CON ENCABEZADO DE TEXTO
            alertBuilder
                    .setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_recording))
                    .setView(optionView)
                    .setTitle(activity.getString(R.string.option_heading));

        } else {
            // CREAR CUADRO DE TÍTULO DE VISTA DE LA LISTA:
            alertBuilder.setCustomTitle(titleView).setView(optionView);
        }

        final Dialog optionDialog = alertBuilder.create();
        // Anime la finalización:
        if (optionDialog.getWindow() != null) {
            optionDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, options);
        optionListView.setAdapter(arrayAdapter);

        // Establecer un listener para que el usuario haga clic en las diferentes opciones
        optionListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
                // The three option menus share cases 0 to 6; only Delete and Save differ by the
                // calling screen.
                final String recordingFileName = new File(filePath).getName();

                // Seleccione la acción, de acuerdo con el usuario ha seleccionado
                // el índice del elemento en la lista de opciones, mediante "switch":
                switch (position) {
                    case 0: // Jugar
                        playRecording(activity, filePath, recordingFileName);
                        break;

                    case 1: // Borrar
                        // The main screen has no list or index to update, so only the file itself
                        // is deleted.
                        confirmDeleteFile(activity, filePath);
                        break;

                    case 2: // Guardar
                        activity.chooseSaveFolder(filePath, recordingFileName);
                        break;

                    case 3: // Llamar
                        callNumber(activity, recordingFileName);
                        break;

                    case 4: // SMS
                        sendSms(activity, recordingFileName);
                        break;

                    case 5: // Compartir
                        shareRecording(activity, filePath);
                        break;

                    case 6: // Historial de contacto
                        openContactHistory(activity, recordingFileName);
                        break;
                }

                // Cerrar la lista de opciones:
                optionDialog.dismiss();
            }
        });

        // Aquí se muestra la vista, y se ajusta al tamaño correcto (diálogo modal):
        optionDialog.show();
    }

    /**
     * Reproducir la grabación seleccionada, por lo sea con el reproductor de mediaPlayer o un reproductor externo
     *
     * @param activity      La actividad
     * @param filePath      La ruta de archivo
     * @param fileName      El nombre del archivo
     */
    private void playRecording(Activity activity, String filePath, String fileName) {
        // AUMENTAR VOLUMEN PREDETERMINADO (SI ESTÁ ACTIVADO):
        boolean increaseVolume = prefs.getBoolean("playingVolume", true);
        // When the playingVolume preference is on (it defaults to true), the music stream is
        // raised to its maximum before playback; showPlayingVolumeUI only chooses whether the
        // system volume slider appears.
        boolean showVolumeUi = prefs.getBoolean("showPlayingVolumeUI", false);

        if (increaseVolume) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            if ((audioManager != null) && (showVolumeUi)) {
                // With UI:
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            if (audioManager != null) {
                    // Without UI:
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // REPRODUCIR GRABACIÓN:
        if (prefs.getBoolean("externalPlayer", true)) {
            // REPRODUCIR CON EL REPRODUCTOR EXTERNO:
            try {
                // ENVÍE EL INTENTO A LA APLICACIÓN MULTIMEDIA PROPIA DEL TELÉFONO
                File path = new File(ContactHelper.recordingPath);
                if (!path.exists()) {
                    path.mkdir();
                }

                // The URI is built from recordingPath and the file name, not from filePath, so the
                // external player opens only files that sit in the recording folder.
                Uri uri = Uri.parse("file://" + path + "/" + fileName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                intent.setDataAndType(uri, "audio/" + getFileExtension(filePath));
                activity.startActivity(intent);

            } catch (Exception e) {
                // Si falla, reproducir con el reproductor propio:
                Intent playMedia = new Intent(activity, PlayMedia.class);
                playMedia.putExtra("filePath", filePath);
                playMedia.putExtra("fileName", fileName);
                activity.startActivity(playMedia);
            }

        } else {
            // REPRODUCIR CON EL jugador MediaPlayer:
            Intent playMedia = new Intent(activity, PlayMedia.class);
            playMedia.putExtra("filePath", filePath);
            playMedia.putExtra("fileName", fileName);
            activity.startActivity(playMedia);
        }
    }

    /**
     * Mostrar mensaje de confirmación al eliminar una grabación seleccionada
     *
     * @param activity  La actividad
     * @param actionBar El action bar
     * @param filePath  La ruta de archivo
     * @param fileIndex El índice de la lista
     */
    private void confirmDeleteRecording(final HistoryContactActivity activity, final android.support.v7.app.ActionBar actionBar,
                                         final String filePath, final int fileIndex) {
        // PREPARAR LA ACCIÓN DE CLIC PARA LA ELIMINACIÓN DE GRABACIÓN:
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int deleteFileOption) {
                switch (deleteFileOption) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // ELIMINAR EL ARCHIVO SELECCIONADO:
                            File recordingFile = new File(filePath);

                            // A missing file only shows a toast; the row is still removed from the
                            // list below.
                            if (recordingFile.exists()) {
                                recordingFile.delete();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();
                            }

                            // VOLVER A LLENAR LA LISTA:
                            if (activity.records != null) {
                                // Removes by position, so fileIndex must still match
                                // activity.records. A stale index throws and is reported by the
                                // catch below.
                                activity.records.remove(fileIndex);
                            }

                            if ( activity.adapter != null) {
                                activity.adapter.notifyDataSetChanged();
                            }

                            EventTracker.getInstance().send(2);

                            // ACTUALIZAR EL TÍTULO DE LA BARRA DE ACCIÓN:
                            if ((actionBar != null) && (activity.records != null) && (activity.contactName != null)) {
                                // The title shows the remaining count, e.g. "Ana (4)" after one of
                                // five rows is deleted.
                                actionBar.setTitle(activity.contactName + " (" + activity.records.size() + ")");
                            }

                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.error_text) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // NADA HACER
                        break;
                }
            }
        };

        // MOSTRAR MENSAJE DE CONFIRMACIÓN:
        Builder alertBuilder = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
        alertBuilder.setTitle(activity.getString(R.string.delete_recording_text))
                .setMessage(activity.getString(R.string.alert_text))
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(activity.getString(R.string.btn_delete), onClickListener)
                .setNegativeButton(activity.getString(R.string.cancel), onClickListener);

        Dialog alertDialog = alertBuilder.create();
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }

        // MOSTRAR DIÁLOGO DE eliminar ALERTA:
        alertDialog.show();
    }

    /**
     * Mostrar mensaje de confirmación al eliminar una grabación seleccionada
     *
     * @param activity  La actividad
     * @param actionBar El action bar
     * @param filePath  La ruta de archivo
     * @param record El elemento que se desea eliminar
     */
    private void confirmDeleteSearchRecording(final Search activity,
                                               final android.support.v7.app.ActionBar actionBar, final String filePath, final CallRecord record) {
        // PREPARAR LA ACCIÓN DE CLIC PARA LA ELIMINACIÓN DE GRABACIÓN:
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int deleteFileOption) {
                switch (deleteFileOption) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // ELIMINAR EL ARCHIVO SELECCIONADO:
                            File recordingFile = new File(filePath);
                            if (recordingFile.exists()) {
                                recordingFile.delete();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();
                            }

                            // REMOVER ARCHIVO DE LA LISTA:
                            if (activity.recordings != null) {
                                // Removal is by object, from all three lists, so the filtered and
                                // the full search results stay in step.
                                activity.recordings.remove(record);
                            }
                            if (SearchAdapter.filteredItems != null) {
                                SearchAdapter.filteredItems.remove(record);
                            }
                            if (SearchAdapter.allItems != null) {
                                SearchAdapter.allItems.remove(record);
                            }

                            if (activity.searchAdapter != null) {
                                activity.searchAdapter.notifyDataSetChanged();
                                // An empty query submitted with true reruns the filter, so the
                                // deleted row disappears from the visible results.
                                activity.searchView.setQuery("", true); // forzar una búsqueda: activa el cambio de texto
                            }

                            EventTracker.getInstance().send(2);

                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.error_text) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // NADA HACER
                        break;
                }
            }
        };

        // MOSTRAR MENSAJE DE CONFIRMACIÓN:
        Builder alertBuilder = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
        alertBuilder.setTitle(activity.getString(R.string.delete_recording_text))
                .setMessage(activity.getString(R.string.alert_text))
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(activity.getString(R.string.btn_delete), onClickListener)
                .setNegativeButton(activity.getString(R.string.cancel), onClickListener);

        Dialog alertDialog = alertBuilder.create();
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }

        // MOSTRAR DIÁLOGO DE ELIMINAR ALERTA:
        alertDialog.show();
    }

    /**
     * Mostrar mensaje de confirmación al eliminar una grabación seleccionada
     *
     * @param activity  La actividad
     * @param filePath  La ruta de archivo
     */
    void confirmDeleteFile(final Activity activity, final String filePath) {
        // PREPARAR LA ACCIÓN DE CLIC PARA LA ELIMINACIÓN DE GRABACIÓN:
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int deleteFileOption) {
                switch (deleteFileOption) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // ELIMINAR EL ARCHIVO SELECCIONADO:
                            File recordingFile = new File(filePath);
                            if (recordingFile.exists()) {
                                recordingFile.delete();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();
                            }

                            EventTracker.getInstance().send(2);

                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.error_text) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // NADA HACER
                        break;
                }
            }
        };

        // MOSTRAR MENSAJE DE CONFIRMACIÓN:
        Builder alertBuilder = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
        alertBuilder.setTitle(activity.getString(R.string.delete_recording_text))
                .setMessage(activity.getString(R.string.alert_text))
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(activity.getString(R.string.btn_delete), onClickListener)
                .setNegativeButton(activity.getString(R.string.cancel), onClickListener);

        Dialog alertDialog = alertBuilder.create();
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }

        // MOSTRAR DIÁLOGO DE ELIMINAR ALERTA:
        alertDialog.show();
    }

    /**
     * Llame al número de teléfono de la grabación
     *
     * @param activity  La actividad
     * @param fileName  El nombre del archivo
     */
    private void callNumber(Activity activity, String fileName) {
        // LLAMADA AL NÚMERO TELEFÓNICO:
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL places the call at once instead of opening the dialer. The number comes from
        // the file name, so it is "null" when the name cannot be parsed.
        intent.setData(Uri.parse("tel:" + parseNumberFromFileName(fileName)));
        activity.startActivity(intent);
    }

    /**
     * Enviar un SMS al número de teléfono de la grabación
     *
     * @param activity  La actividad
     * @param fileName  El nombre del archivo
     */
    private void sendSms(Activity activity, String fileName) {
        // ENVIAR SMS AL NÚMERO TELEFÓNICO:
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(Uri.fromParts("sms", parseNumberFromFileName(fileName), null));

        activity.startActivity(intent);
    }

    /**
     * Compartir la grabación mediante las aplicaciones que el usuario elija
     *
     * @param activity      La actividad
     * @param filePath      La ruta de archivo
     */
    private void shareRecording(Activity activity, String filePath) {
        File shareFile = new File(filePath);

        // COMPARTIR MEDIANTE:
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("audio/" + getFileExtension(filePath));
        intent.putExtra(android.content.Intent.EXTRA_STREAM,
                Uri.fromFile(shareFile));

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_recording_text)));
    }

    /**
     * Abre la actividad de historial de contacto con el número de teléfono seleccionado
     *
     * @param activity El actividad
     * @param fileName      El nombre del archivo
     */
    private void openContactHistory(Activity activity, String fileName) {
        String phoneNumber = parseNumberFromFileName(fileName);

        // HISTORIAL DE CONTACTO DE APERTURA:
        Intent historyIntent = new Intent(activity, HistoryContactActivity.class);
        // CLEAR_TOP brings an existing history screen forward and closes everything above it
        // instead of stacking a second copy.
        historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        historyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // May be null when the file name has no second underscore.
        historyIntent.putExtra("phoneNumber", phoneNumber);
        activity.startActivity(historyIntent);
    }

    /*
     * Localizaciones
     * --------------------------------------------------------------------------
     * ------------------------------
     */

    public static void showLocaleDialog(final Activity activity, boolean launchActivity) {
        /* ---- Localización actual -------------------------- */
        int savedLocale = prefs.getInt("locale", 0);
        final String[] localeList = activity.getResources().getStringArray(R.array.savedLocale);

        /* ---- Crear diálogo de selección única -------------------------- */
        Builder builderSingle = new Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));

        // Conjunto de título y selección única:
        builderSingle.setTitle(activity.getString(R.string.locale));
        // The checked row is the saved index, and the index written on click must match the
        // mapping in applyLocale.
        builderSingle.setSingleChoiceItems(localeList, savedLocale, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Each case stores its own position; positions 12 and above fall through
                        // without saving, and applyLocale then keeps the previous choice.
                        prefsEditor.putInt("locale", 0).commit();
                        break;

                    case 1:
                        prefsEditor.putInt("locale", 1).commit();
                        break;

                    case 2:
                        prefsEditor.putInt("locale", 2).commit();
                        break;

                    case 3:
                        prefsEditor.putInt("locale", 3).commit();
                        break;

                    case 4:
                        prefsEditor.putInt("locale", 4).commit();
                        break;

                    case 5:
                        prefsEditor.putInt("locale", 5).commit();
                        break;

                    case 6:
                        prefsEditor.putInt("locale", 6).commit();
                        break;

                    case 7:
                        prefsEditor.putInt("locale", 7).commit();
                        break;
                    case 8:
                        prefsEditor.putInt("locale", 8).commit();
                        break;
                    case 9:
                        prefsEditor.putInt("locale", 9).commit();
                        break;
                    case 10:
                        prefsEditor.putInt("locale", 10).commit();
                        break;
                    case 11:
                        prefsEditor.putInt("locale", 11).commit();
                        break;
                }

                // Aplicar la localización y cerrar el diálogo:
                applyLocale(activity);
                dialog.dismiss();

                EventTracker.getInstance().send(3);
            }
        });

        // Cree un diálogo de opción única y muéstrelo:
        AlertDialog localeDialog = builderSingle.create();

        // Anime la finalización:
        if(localeDialog.getWindow() != null) {
            localeDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }
        localeDialog.show();
    }

    /**
     * Establecer la localización actual
     *
     * @param context El contexto
     */
    public static void applyLocale(Context context) {
        String languageString = "en";
        int locale = prefs.getInt("locale", 0);

        // Seleccione la localización, según lo definido en el diálogo de la opción:
        if (locale == 0) {
            languageString = "en";
        } else if (locale == 1) {
            languageString = "ru";
        } else if(locale== 2) {
            languageString = "es";
        } else if(locale== 3) {
            languageString = "it";
        } else if(locale== 4) {
            languageString = "fr";
        } else if(locale== 5) {
            languageString = "zh";
        } else if(locale== 6) {
            languageString = "ja";
        } else if(locale== 7) {
            languageString = "de";
        }
        else if(locale== 8) {
            languageString = "pl";
        }
        else if(locale== 9) {
            languageString = "sk";
        }
        else if(locale== 10) {
            languageString = "uk";
        }
        else if(locale== 11) {
            languageString = "fa";
        }

        // Aplicar el cambio de idioma:
        Locale myLocale = new Locale(languageString.toLowerCase());
        // Changing the default locale also changes month names from SimpleDateFormat calls without
        // an explicit locale, such as formatDisplayDate.
        Locale.setDefault(myLocale);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = myLocale;
        // Updates the resources of the given context only; screens already shown keep their
        // inflated text.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /*
     * Otro
     * ------------------------------------------------------------------------
     * ---------------------------------
     */

    public static void sendFeedbackEmail(Context context) {
        // Enviar un correo electrónico de comentarios:
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.translate_subject));
        emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                String.format(context.getResources().getString(R.string.translate_body),
                        context.getResources().getString(R.string.app_name)));

        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.send_mail)));
    }

    /**
     * Duerma su Hilo actual:
     *
     * @param seconds El tiempo para dormir (en segundos)
     */
    public static void sleepSeconds(int seconds) {
        try {
            // seconds must not exceed 2,147,483: beyond that the product overflows int and goes
            // negative, and Thread.sleep throws IllegalArgumentException, which is not caught
            // here.
            Thread.sleep(seconds * 1000);

        } catch (InterruptedException e) {
            // An interrupt only ends the sleep early and is printed.
            e.printStackTrace();
        }
    }

    /*
     * CalendarView ------------------------------------------------------------------------
     * ------------------------------------
     */

    /**
     * Truncates a date to day.
     * Truncar una fecha al día.
     * @param date la fecha
     * @return la fecha truncada
     */
    public static Date truncateToDay (Date date) {
        Calendar calendar = Calendar.getInstance();

        // Uses the default time zone: 2015-04-03 22:04:09.500 becomes 2015-04-03 00:00:00.000
        // local time.
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /*
     * Actualización de la interfaz de usuario de lista de grabación --------------------------------------------------------------------------
     * --------------------------------------------------------------
     */

    /**
     * Reformatea un número de teléfono para que coincida con los que se utilizan como claves
     * @param number El número de teléfono
     * @return El número telefónico formateado
     */
    static String normalizePhoneNumber(String number) {
        // Worked example: " +34 600-12 34 " → "+34600-1234" after trim and whitespace removal →
        // "+34600121234" after removing hyphens. A null number throws here.
        number = number.trim();
        number = number.replaceAll("\\s+", "");
        number = number.replaceAll("-", "");
        return number;
    }


}
