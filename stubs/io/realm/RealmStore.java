// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): the contents of one Realm file (schema version and tables) and the file format, which is
// this stand-in's own. With an encryption key the contents are sealed with AES-256-GCM under the key's first 32
// bytes, so a wrong key fails to open the file.
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class RealmStore {
    private static final byte[] MAGIC = "RLMSTAND".getBytes(StandardCharsets.US_ASCII);
    static final long NEW_FILE = -1;

    long schemaVersion = NEW_FILE;
    final Map<String, Table> tables = new LinkedHashMap<>();

    RealmStore copy() {
        RealmStore copy = new RealmStore();
        copy.schemaVersion = schemaVersion;
        for (Map.Entry<String, Table> entry : tables.entrySet()) {
            copy.tables.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    /** The file's contents, or an empty store of version NEW_FILE when there is no file yet. */
    static RealmStore load(RealmConfiguration configuration) {
        File file = new File(configuration.getPath());
        RealmStore store = new RealmStore();
        if (!file.exists()) {
            return store;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (bytes.length < MAGIC.length + 1 || !Arrays.equals(Arrays.copyOf(bytes, MAGIC.length), MAGIC)) {
                throw new RealmException("Not a Realm file: " + file.getAbsolutePath());
            }
            boolean encrypted = bytes[MAGIC.length] == 1;
            byte[] key = configuration.getEncryptionKey();
            if (encrypted != (key != null)) {
                throw new RealmException("Realm file decryption failed: " + file.getAbsolutePath());
            }
            byte[] body = Arrays.copyOfRange(bytes, MAGIC.length + 1, bytes.length);
            if (encrypted) {
                body = crypt(Cipher.DECRYPT_MODE, key, body);
            }
            store.read(new DataInputStream(new ByteArrayInputStream(body)));
            return store;
        } catch (GeneralSecurityException e) {
            throw new RealmException("Realm file decryption failed: " + file.getAbsolutePath(), e);
        } catch (IOException e) {
            throw new RealmException("Could not read Realm file: " + file.getAbsolutePath(), e);
        }
    }

    void save(RealmConfiguration configuration) {
        File file = new File(configuration.getPath());
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            write(new DataOutputStream(body));
            byte[] key = configuration.getEncryptionKey();
            byte[] payload = key == null ? body.toByteArray() : crypt(Cipher.ENCRYPT_MODE, key, body.toByteArray());
            File temp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(MAGIC);
                out.write(key == null ? 0 : 1);
                out.write(payload);
            }
            if (!temp.renameTo(file)) {
                Files.move(temp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new RealmException("Could not write Realm file: " + file.getAbsolutePath(), e);
        }
    }

    /** Encrypts to IV + sealed data, or decrypts that form. */
    private static byte[] crypt(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Only bytes 0 to 31 of the key reach the cipher here, so two keys that differ only in
        // their last 32 bytes open the same file, unlike Realm, which takes a 64-byte key and uses
        // all of it.
        SecretKeySpec secret = new SecretKeySpec(key, 0, 32, "AES");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, secret, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        }
        if (data.length < 12) {
            throw new GeneralSecurityException("truncated");
        }
        cipher.init(mode, secret, new GCMParameterSpec(128, data, 0, 12));
        return cipher.doFinal(data, 12, data.length - 12);
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeLong(schemaVersion);
        out.writeInt(tables.size());
        for (Table table : tables.values()) {
            out.writeUTF(table.getName());
            out.writeLong(table.getPrimaryKey());
            int columns = (int) table.getColumnCount();
            out.writeInt(columns);
            for (int c = 0; c < columns; c++) {
                out.writeUTF(table.getColumnName(c));
                out.writeUTF(table.getColumnType(c).name());
                out.writeBoolean(table.isColumnNullable(c));
            }
            out.writeLong(table.size());
            for (long r = 0; r < table.size(); r++) {
                for (int c = 0; c < columns; c++) {
                    writeValue(out, table.getColumnType(c), table.getValue(c, r));
                }
            }
        }
        out.flush();
    }

    private void read(DataInputStream in) throws IOException {
        schemaVersion = in.readLong();
        int tableCount = in.readInt();
        for (int t = 0; t < tableCount; t++) {
            Table table = new Table(in.readUTF());
            long primaryKey = in.readLong();
            int columns = in.readInt();
            for (int c = 0; c < columns; c++) {
                String name = in.readUTF();
                RealmFieldType type = RealmFieldType.valueOf(in.readUTF());
                table.addColumn(type, name, in.readBoolean());
            }
            table.setPrimaryKey(primaryKey);
            long rows = in.readLong();
            for (long r = 0; r < rows; r++) {
                long row = table.addEmptyRow();
                for (int c = 0; c < columns; c++) {
                    table.setValue(c, row, readValue(in, table.getColumnType(c)));
                }
            }
            tables.put(table.getName(), table);
        }
    }

    private static void writeValue(DataOutputStream out, RealmFieldType type, Object value) throws IOException {
        out.writeBoolean(value != null);
        if (value == null) {
            return;
        }
        switch (type) {
            case INTEGER:
                out.writeLong((Long) value);
                break;
            case BOOLEAN:
                out.writeBoolean((Boolean) value);
                break;
            case STRING:
                writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case BINARY:
                writeBytes(out, (byte[]) value);
                break;
            case DATE:
                out.writeLong(((Date) value).getTime());
                break;
            case FLOAT:
                out.writeFloat((Float) value);
                break;
            default:
                out.writeDouble((Double) value);
        }
    }

    private static Object readValue(DataInputStream in, RealmFieldType type) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        switch (type) {
            case INTEGER:
                return in.readLong();
            case BOOLEAN:
                return in.readBoolean();
            case STRING:
                return new String(readBytes(in), StandardCharsets.UTF_8);
            case BINARY:
                return readBytes(in);
            case DATE:
                return new Date(in.readLong());
            case FLOAT:
                return in.readFloat();
            default:
                return in.readDouble();
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
