/*
 * Encrypts or decrypts data with AES in CBC mode and PKCS5 padding, taking either byte arrays or
 * three strings that the string overload turns into bytes and passes on. A mode of 0 means encrypt
 * and any other value means decrypt. The key length picks the AES key size (16, 24 or 32 bytes),
 * and the IV must be 16 bytes.
 */
package jp.cytatix.pocolondungeons.lib;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.cytatix.pocolondungeons.GRUtility;

/**
 * iOS/Android向け暗号化ライブラリ
 */
public class GRCipher {
    public static byte [] crypt(int mode, byte[] source, byte[] skey, byte[] iv)
    {
        if (GRUtility.isBuildModeDebugTest())
        {
            String modeName = "";
            
            if (mode == 0) {
                modeName = "encrypt";
            } else {
                modeName = "decrypt";
            }
            
            // 鍵とIVの内容はログに出さず、長さのみ出力する
            Log.d("GRCipher.crypt", modeName + ":key(" + skey.length + ") iv(" + iv.length + ")");
        }
        
        // The caller's 0-or-other code is mapped onto the Cipher constants, so passing
        // Cipher.ENCRYPT_MODE itself (value 1) selects decryption.
        if (mode == 0) mode = Cipher.ENCRYPT_MODE;
        else mode = Cipher.DECRYPT_MODE;
        
        SecretKeySpec skeySpec = new SecretKeySpec(skey,"AES");
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        
        // If getInstance, init or doFinal throws, for example on a wrong key length or bad padding
        // while decrypting, the exception is only printed and this one-element array is returned
        // instead of a result.
        byte[] resultByte = new byte[1];
        
        try {
            // 暗号/復号化
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, skeySpec, ivspec);
            resultByte = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return resultByte;
    }
    
    public static byte [] crypt(int mode, String source, String skey, String iv){
        // The strings become bytes in the platform default charset, so a 16-character ASCII key
        // gives a 16-byte AES-128 key.
        return crypt(mode, source.getBytes(), skey.getBytes(), iv.getBytes());
    }
}
