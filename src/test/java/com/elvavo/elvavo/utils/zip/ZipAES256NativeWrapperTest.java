/*
 * Runs ZipAES256NativeWrapper on a temporary folder laid out as a backup, holding a realm file and
 * Pictures/a.jpg, and checks its return codes. It must return 0 on success and WRONG_PASSWORD for
 * a wrong password, with nothing written. After one byte of the archive is inverted, it must
 * return CORRUPTED_ARCHIVE. TemporaryFolder removes every file after each test.
 */
package com.elvavo.elvavo.utils.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The backup archive: a folder zipped with the backup password comes back whole, and a wrong
 * password or a changed byte is refused.
 */
public class ZipAES256NativeWrapperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * JUnit creates a new test instance per test, so each test gets its own wrapper.
     */
    private final ZipAES256NativeWrapper wrapper = new ZipAES256NativeWrapper();

    /**
     * The nested Pictures folder checks that subfolders are archived and restored at their
     * relative paths.
     */
    private File makeBackupFolder() throws IOException {
        File folder = temp.newFolder("WispiBackup");
        Files.write(new File(folder, "WispiBackup.realm").toPath(), "messages".getBytes(StandardCharsets.UTF_8));
        File pictures = new File(folder, "Pictures");
        pictures.mkdirs();
        Files.write(new File(pictures, "a.jpg").toPath(), new byte[]{1, 2, 3, 4});
        return folder;
    }

    @Test
    public void archiveExtractsWithThePasswordOnly() throws IOException {
        File folder = makeBackupFolder();
        File zip = new File(temp.getRoot(), "WispiBackup.zip");

        // The password contains a newline, and only the same exact string must open the archive
        // below.
        assertEquals(0, wrapper.createZipFromFolder(zip.getPath(), folder.getPath(), "secret\nkey"));
        byte[] archived = Files.readAllBytes(zip.toPath());
        // ISO_8859_1 maps each byte to one char, so this searches the raw archive bytes for the
        // plain text; finding nothing shows the content is not stored in the clear.
        assertFalse(new String(archived, StandardCharsets.ISO_8859_1).contains("messages"));

        File wrongTarget = temp.newFolder("wrong");
        assertEquals(ZipAES256NativeWrapper.ErrorCode.WRONG_PASSWORD,
                ZipAES256NativeWrapper.ErrorCode.fromCode(wrapper.extractZip(zip.getPath(), wrongTarget.getPath(), "other")));
        // A refused password must leave the target folder empty, with no partly extracted files.
        assertEquals(0, wrongTarget.list().length);

        File target = temp.newFolder("restored");
        assertEquals(0, wrapper.extractZip(zip.getPath(), target.getPath(), "secret\nkey"));
        assertEquals("messages", new String(Files.readAllBytes(new File(target, "WispiBackup.realm").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(target, "Pictures/a.jpg").toPath()));
    }

    @Test
    public void changedArchiveIsRefused() throws IOException {
        File zip = new File(temp.getRoot(), "WispiBackup.zip");
        assertEquals(0, wrapper.createZipFromFolder(zip.getPath(), makeBackupFolder().getPath(), "secret"));
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            // Inverts the byte at the archive's midpoint. A second seek is needed because read
            // moved the file pointer forward one byte. XOR with 0xff flips all eight bits, so a
            // byte 0x12 is written back as 0xED.
            file.seek(file.length() / 2);
            int b = file.read();
            file.seek(file.length() / 2);
            file.write(b ^ 0xff);
        }
        int code = wrapper.extractZip(zip.getPath(), temp.newFolder("restored").getPath(), "secret");
        // The nonzero check comes first, so a success code fails plainly before the error code is
        // decoded.
        assertNotEquals(0, code);
        assertEquals(ZipAES256NativeWrapper.ErrorCode.CORRUPTED_ARCHIVE, ZipAES256NativeWrapper.ErrorCode.fromCode(code));
    }
}
