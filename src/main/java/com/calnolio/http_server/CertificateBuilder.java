package com.calnolio.http_server;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Password;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jetbrains.annotations.NotNull;

public final class CertificateBuilder {

    /**
     * Subject name parts in the order they were added; the common name always comes first because
     * the constructor adds it.
     */
    private final WList<@NotNull RDN> rdns = WList.of();

    @NotNull
    private final Password password;

    private String issuerDirName;

    private int validityYears;

    /**
     * Package private constructor. Use {@link CertificateStore#createSelfSignedCertificate(String, Password)} to get
     * an instance of this builder.
     *
     * @param commonName The Common Name of the generated self signed certificate.
     * @param password Password of main key entry created for the keystore
     */
    CertificateBuilder(@NotNull final String commonName, @NotNull final Password password) {
        // Defaults are one year of validity and a fixed issuer name, unless overridden before
        // building.
        this.validityYears = 1;
        this.issuerDirName = "CN=Self Signed";
        addRdn("CN=" + commonName);
        this.password = password;
    }

    /**
     * @param c Value for the C (Country) field of this certificate.
     * @return This builder.
     */
    @NotNull
    public CertificateBuilder countryCode(@NotNull final String c) {
        addRdn("C=" + c);
        return this;
    }

    /**
     * @param org Value for the O (Organization) field of this certificate.
     * @return This builder.
     */
    @NotNull
    public CertificateBuilder organization(@NotNull final String org) {
        addRdn("O=" + org);
        return this;
    }

    /**
     * @param ou Value for the OU (Organizational Unit) field of this certificate.
     * @return This builder.
     */
    @NotNull
    public CertificateBuilder organizationalUnit(@NotNull final String ou) {
        addRdn("OU=" + ou);
        return this;
    }

    /**
     * @param st Value for the ST (State) field of this certificate.
     * @return This builder.
     */
    @NotNull
    public CertificateBuilder state(@NotNull final String st) {
        addRdn("ST=" + st);
        return this;
    }

    /**
     * @param l Value for the L (Locality) field of this certificate.
     * @return This builder.
     */
    @NotNull
    public CertificateBuilder locality(@NotNull final String l) {
        addRdn("L=" + l);
        return this;
    }

    /**
     * Specifies how long the certificate will be valid (years) given from now. The default value is 1 year.
     *
     * @param valYears Validity in <b>years</b>.
     * @return This builder.
     */
    @NotNull
    public CertificateBuilder validity(final int valYears) {
        // No range check is done; zero gives an end date equal to the start, and a negative value
        // gives an end date before the start.
        this.validityYears = valYears;
        return this;
    }

    /**
     * The issuer name to be used for the generated Certificate. Defaults to "CN=Self Signed".
     *
     * @param issuerDirName Issuer name.
     * @return This builder.
     */
    @NotNull
    public CertificateBuilder issuerDirName(@NotNull final String issuerDirName) {
        this.issuerDirName = issuerDirName;
        return this;
    }

    /**
     * Creates a new self-signed certificate and puts it in a new KeyStore.
     *
     * @return The created certificate store.
     */
    @NotNull
    public CertificateStore createCertificateStore() {
        // The plain text password lives only inside this block and is cleared when it closes,
        // after the key entry has been stored.
        try (final ClearableCharArray pwd = password.toPlainText()) {
            final KeyPairGenerator keypairGen = KeyPairGenerator.getInstance("RSA");
            keypairGen.initialize(2048);

            final KeyPair keypair = keypairGen.generateKeyPair();
            final PrivateKey privkey = keypair.getPrivate();
            final PublicKey pubKey = keypair.getPublic();
            final X509Certificate cert;
            final BouncyCastleProvider bcProvider;

            bcProvider = new BouncyCastleProvider();
            // Registers the provider globally on every call; the converter below uses the same
            // provider instance directly.
            Security.addProvider(bcProvider);

            final long now = System.currentTimeMillis();
            final Date startDate = new Date(now);

            final X500Name issuer = new X500Name(issuerDirName);
            final X500Name subject = new X500Name(rdns.toArray(RDN.class));

            // The serial number is the creation time in milliseconds, so two certificates built in
            // the same millisecond share a serial.
            final BigInteger serialNum = new BigInteger(Long.toString(now));

            /* Calculate the end date */
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // Calendar arithmetic keeps the day of month, for example 2 years from March 5 ends on
            // March 5; February 29 is moved to February 28.
            calendar.add(Calendar.YEAR, validityYears);
            final Date endDate = calendar.getTime();

            /* Build the certificate */
            final ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256WithRSA").build(privkey);
            final JcaX509v3CertificateBuilder certBldr = new JcaX509v3CertificateBuilder(issuer, serialNum, startDate, endDate, subject, pubKey);

            final X509CertificateHolder certHolder = certBldr.build(contentSigner);
            final JcaX509CertificateConverter certConverter = new JcaX509CertificateConverter();

            certConverter.setProvider(bcProvider);
            cert = certConverter.getCertificate(certHolder);

            final KeyStore keyStore = KeyStore.getInstance("JKS");
            // Loading with null initialises an empty in-memory keystore before the entry is added.
            keyStore.load(null, null);
            // The alias is fixed, so each built store holds exactly one key entry under this name.
            keyStore.setKeyEntry("selfSigned", privkey, pwd.array(), new Certificate[] {cert});

            return CertificateStore.of(keyStore);
        } catch (final Exception ex) {
            // Every checked failure, including a missing algorithm or provider, is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
    }

    private void addRdn(@NotNull final String name) {
        // A single string can yield several RDNs, such as "O=a+OU=b", and all of them are
        // appended.
        rdns.inject(IETFUtils.rDNsFromString(name, BCStyle.INSTANCE));
    }

}
