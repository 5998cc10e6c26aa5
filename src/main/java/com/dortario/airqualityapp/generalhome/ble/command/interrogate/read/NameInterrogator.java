package com.dortario.airqualityapp.generalhome.ble.command.interrogate.read;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.ReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.IncorrectCharacteristicResultLengthRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.NullCharacteristicResultRuntimeException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * This is an abstract interrogator which is extended by FirstNameReadInterrogator and SecondNameReadInterrogator
 * FirstNameReadInterrogator reads the first name and sets up the result accordingly.
 * SecondNameReadInterrogator reads the second name and sets up the result accordingly.
 */
public abstract class NameInterrogator extends ReadInterrogator {

    /**
     * The value must be exactly 20 bytes. The name is cut at the first control byte and decoded as
     * UTF-8.
     */
    @Override
    public float onCharacteristicRead(final CommandResult result, final byte[] value) throws CharacteristicInterrogationRuntimeException {
        if (value == null) {
            throw new NullCharacteristicResultRuntimeException();
        } else if (value.length != 20) {
            throw new IncorrectCharacteristicResultLengthRuntimeException();
        }

        // The name ends at the first control character
        int length = value.length;
        // Bytes below 0x20, including zero padding, end the name. The & 0xFF keeps bytes of 0x80
        // and above, so UTF-8 multi-byte sequences survive. For example, "Bob" followed by zeros
        // gives length 3, and with no control byte all 20 bytes are used.
        for (int idx = 0; idx < value.length; ++idx) {
            final int unsignedByte = value[idx] & 0xFF;
            if (unsignedByte < (int) ' ') {
                length = idx;
                break;
            }
        }
        final ByteBuffer name = ByteBuffer.wrap(value, 0, length);
        // A multi-byte character cut off at the 20-byte limit decodes to the replacement character
        // instead of throwing.
        final CharBuffer decodedName = Charset.forName("utf-8").decode(name);

        this.setName(result, String.valueOf(decodedName));

        return 1f;
    }

    protected abstract void setName(final CommandResult result, final String name);

}
