/*
 * Encrypts and signs requests to one endpoint and decrypts and verifies its responses, passing
 * every other URL through untouched. For a POST the body is signed with the client private key and
 * AES-encrypted under a fresh random 16-character key, then wrapped as a JSON "body" field. The
 * AES key is sent RSA-encrypted in Aes-Header, with the signature in Rsa-Sign-Header. Any response
 * from that endpoint, whatever the method, must carry its own wrapped key and signature, and comes
 * back as plain text only when the signature checks out.
 */
package com.galvenex.xyzw.network.http;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.crypto.AuthTokens;
import com.galvenex.xyzw.utils.crypto.algorithm.AesCipher;
import com.galvenex.xyzw.utils.crypto.algorithm.RandomStrings;
import com.galvenex.xyzw.utils.crypto.algorithm.RsaCipher;
import com.galvenex.xyzw.utils.crypto.algorithm.RsaSignature;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class EncryptionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String privateKeyShort = AuthTokens.getPrivateKeyShort();
        String publicKey = AuthTokens.getPublicKey();
        Request request = chain.request();
        String method = request.method().toLowerCase().trim();
        // Only an exact match on the whole URL string is processed, so an added query or a
        // different trailing slash skips both encryption and decryption.
        if (!request.url().toString().equals(ApiUrls.gfInterfaceUrl)) {
            return chain.proceed(request);
        }

        if (method.equals("post")) {
            RequestBody body = request.body();
            MediaType contentType = body.contentType();
            Charset charset = StandardCharsets.UTF_8;

            if (contentType != null) {
                charset = contentType.charset(charset);
                // Multipart POSTs return at once, so their responses are not decrypted either.
                if (contentType.type().toLowerCase().equals("multipart")) {
                    return chain.proceed(request);
                }
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            String bodyStr = URLDecoder.decode(
                    URLEncoder.encode(buffer.readString(charset).trim(), "utf-8"), "utf-8");
            // The signature covers the plaintext body, while the server receives only its
            // ciphertext; a new key per request makes equal bodies encrypt differently.
            String sign = RsaSignature.signIfValid(bodyStr, privateKeyShort);
            String aesKey = RandomStrings.randomString(16);
            String encryBody = AesCipher.encryptToBase64(bodyStr, aesKey);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("body", encryBody);
            AppLogger.debugPair("加密后请求体：", jsonObject.toJSONString());
            body = RequestBody.create(contentType, jsonObject.toJSONString());

            Request.Builder builder = request.newBuilder();
            try {// 使用 RSA 加密
                String rsaAesKey = RsaCipher.encryptWithPublicKey(aesKey, publicKey);
                builder.addHeader("Rsa-Sign-Header", sign);
                builder.addHeader("Aes-Header", rsaAesKey);
                // If RSA encryption of the key throws, none of these headers is added, yet the
                // request still goes out with the encrypted body.
                builder.addHeader("Accept-Encoding", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.url(chain.request().url());
            builder.post(body);
            request = builder.build();
        }
        // 解密响应
        Response response = chain.proceed(request);

        String responseBodyStr = response.body().string();
        try {
            // A missing Aes-Header makes requireNonNull throw, which the catch below turns into
            // the decryption-failure IOException.
            String rsaAesKeyHeader = Objects.requireNonNull(response.header("Aes-Header"));
            String aesKey = RsaCipher.decryptWithPrivateKey(rsaAesKeyHeader, privateKeyShort);
            String decryptBody = AesCipher.decryptBase64(responseBodyStr, aesKey);
            AppLogger.debugPair("解密后返回体", decryptBody);

            String serverSign = response.header("Rsa-Sign-Header");
            boolean passVerify = RsaSignature.verify(decryptBody, serverSign, publicKey);
            // A failed check falls through to the final throw, so the IOException message tells
            // whether decryption or verification failed.
            if (passVerify) {
                MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
                ResponseBody newBody = ResponseBody.create(mediaType, decryptBody);
                // string() already consumed the body; closing releases the connection before the
                // response is rebuilt around the decrypted text.
                response.close();//close body
                return response.newBuilder().body(newBody).build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("响应解密失败", e);
        }
        throw new IOException("响应验签失败");
    }

}
