/*
 * Keeps a list of IP strings in memory and in step with a text file. The file is hashed with
 * SHA-256 to detect edits, and an edited file is reloaded into the cache. On shutdown the cache is
 * written back, either by rewriting the whole file or by appending only the entries the file
 * lacks, depending on the configured cache mode. initialize must run first, because every file
 * method works on the file it stores. quickValidate is a separate check for a dotted IPv4 string.
 */
package me.noproxy.bungee.util;

import co.aikar.taskchain.TaskChain;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.util.verbose.Debug;

import net.md_5.bungee.api.ChatColor;

import java.util.Base64;

public class ListFilter {

    /**
     * Every file method below reads or writes through this field, so it stays null until
     * initialize is called.
     */
    private File f;
    /**
     * This reader pair is opened in initialize and only closed in disable; the read and write
     * methods open their own streams instead.
     */
    private FileReader fr;
    private BufferedReader bf;

    /**
     * In-memory copy of the list, holding each distinct line once, where contains decides what
     * counts as the same line, ignoring case.
     */
    private ArrayList<String> cache = new ArrayList<String>();
    /**
     * Base64 SHA-256 of the file as of the last isEdited call or setOldHash, used to tell whether
     * the file changed since then.
     */
    private String oldHash;

    private ConfigCache configCache = ConfigCache.getInstance();

    public void initialize(File file)
    {
        try {

            this.f = file;
            this.fr = new FileReader(this.f);
            this.bf = new BufferedReader(this.fr);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the file through SHA-256 in 8 KB chunks and returns the digest as Base64 text, so
     * equal file contents always give equal strings.
     */
    public String hash()
    {
        byte[] buffer = new byte[8192];
        int count;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(this.f));
            // read returns -1 at end of file, which ends the loop after the last partial chunk has
            // been added to the digest.
            while ((count = bis.read(buffer)) > 0)
            {
                digest.update(buffer, 0, count);
            }
            bis.close();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] hash = digest.digest();
        return Base64.getEncoder().encodeToString(hash);
    }

    public CompletableFuture<Boolean> quickCacheFromFile()
    {
        return CompletableFuture.supplyAsync(()-> {

            try {
                Scanner s = new Scanner(f);
                cache.clear(); // the edited file is the list now

                while(s.hasNextLine())
                {
                    String line = s.nextLine();

                    if(!(this.contains(line)))
                    {
                        cache.add(line);
                    }
                }

                s.close();

                Debug.getInstance().m(net.md_5.bungee.api.ChatColor.GREEN + "Successfully wrote to cache from text file!");
                return true;
            }

            catch (IOException e)
            {
                e.printStackTrace();
            }

            return false;

        });
    }

    /**
     * Empties the file, then appends each cache entry in order, waiting on each append so the file
     * ends up in cache order; it returns false if the truncation fails.
     */
    private CompletableFuture<Boolean> fastCacheToFile()
    {
        return CompletableFuture.supplyAsync(() -> {

            try {

                if(this.clear().get())
                {
                    Debug.getInstance().m(net.md_5.bungee.api.ChatColor.GREEN + "Successfully cleared text file.");
                    for(String IP : this.cache)
                    {
                        // get blocks until this append finishes before the next one starts, so no
                        // two appends overlap.
                        this.add(IP).get();
                    }
                    return true;
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return false;
        });
    }

    /**
     * Appends only the cache entries the file does not already hold, leaving existing lines and
     * their order untouched.
     */
    private CompletableFuture<Boolean> accurateCacheToFile() {

        return CompletableFuture.supplyAsync(() -> {

            for(String IP : this.cache)
            {
                // Each entry gets its own task chain: it scans the file off-thread, and the append
                // then runs in the chain's sync step.
                this.asyncFileContains(IP).syncLast(b -> {
                    if(!b)
                    {
                        this.add(IP);
                    }
                }).execute();
            }

            // The result is true once a chain has been started for every entry; it does not wait
            // for the chains to finish.
            return true;
        });
    }

    public boolean cacheToFile() {

        // The mode comparison ignores case, so "fast" and "FAST" both choose the full rewrite; get
        // blocks the caller until the write ends.
        if(configCache.getCacheMode().equalsIgnoreCase("FAST"))
        {
            try {
                return this.fastCacheToFile().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return false;
            }
        }

        else if(configCache.getCacheMode().equalsIgnoreCase("ACCURATE"))
        {
            try {
                return this.accurateCacheToFile().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return false;
            }
        }


        // Any mode other than FAST or ACCURATE writes nothing and reports false.
        return false;
    }

    /**
     * Blocking wrapper over quickCacheFromFile that turns an interrupt or a failure into false.
     */
    public boolean cacheFromFile() {
        try {
            return this.quickCacheFromFile().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Linear scan from the newest entry back to the oldest, with a case-insensitive match, so the
     * cost grows with the cache size.
     */
    public boolean contains(String IP)
    {
        for(int i = this.getCache().size() - 1; i >= 0; i--)
        {
            if(this.getCache().get(i).equalsIgnoreCase(IP))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the current file hash with the stored one and always stores the new hash, so one
     * edit reports true once and then false until the file changes again.
     */
    public boolean isEdited()
    {
        String newHash = this.hash();

        Debug.getInstance().m("New Hash: " + newHash);
        Debug.getInstance().m("Old Hash: " + this.getOldHash());

        // oldHash is dereferenced here, so setOldHash must be called before the first isEdited
        // call.
        if(!(this.getOldHash().equalsIgnoreCase(newHash)))
        {
            this.oldHash = newHash;
            return true;
        }

        this.oldHash = newHash;
        return false;
    }

    /**
     * Flushes the cache to the file using the configured mode, then closes the reader pair opened
     * by initialize.
     */
    public void disable() {

        try {
            if(this.cacheToFile())
            {
                Debug.getInstance().m(net.md_5.bungee.api.ChatColor.GREEN + "Successfully wrote cache to file.");
            }

            this.bf.close();
            this.fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one line off-thread and completes with false if the write throws.
     */
    public CompletableFuture<Boolean> add(String IP) {
        return CompletableFuture.supplyAsync(() -> {
            try {

                Debug.getInstance().m(ChatColor.RED + IP + ChatColor.GREEN + " written to file.");
                // Files.write adds the IP followed by the line separator; APPEND without CREATE
                // makes a missing file an IOException, so the future completes false.
                Files.write(this.f.toPath(), Collections.singleton(IP), StandardOpenOption.APPEND);
                return true;

            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }
        });
    }

    /**
     * Returns an unstarted TaskChain, which the caller must execute, whose first value is true on
     * the first case-insensitive line match and false for an empty file or no match.
     */
    public TaskChain<Boolean> asyncFileContains(String IP) {
        return NoProxyBungee.newChain().asyncFirstFuture(() -> {
            return CompletableFuture.supplyAsync(() -> {
                try (Scanner s = new Scanner(this.f)) {

                    if(s.hasNextLine())
                    {
                        String line = null;
                        while(s.hasNextLine())
                        {
                            line = s.nextLine();
                            if(line.equalsIgnoreCase(IP))
                                return true;
                        }
                        return false;
                    }
                    else
                    {
                        return false;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // A missing file gives null instead of a boolean, so chain steps that unbox the
                // value must allow for it.
                return null;
            });
        });
    }

    /**
     * Opening a PrintWriter on the file truncates it to zero length, which is all the clear needs;
     * the empty write adds nothing.
     */
    public CompletableFuture<Boolean> clear()
    {
        return CompletableFuture.supplyAsync(() -> {
            try {
                PrintWriter p = new PrintWriter(this.f);
                p.write("");
                p.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return false;
        });
    }

    /**
     * Accepts exactly four dot-separated decimal numbers, each from 0 to 255; null or empty input
     * gives false.
     */
    public boolean quickValidate(String IP) {

        // Check if input is IP
        try {
            if (IP == null || IP.isEmpty()) {
                return false;
            }

            // For example, "1..2.3" splits into "1", "", "2", "3", and parsing the empty part
            // throws NumberFormatException, so it returns false.
            String[] parts = IP.split( "\\." );
            if ( parts.length != 4 ) {
                return false;
            }

            for ( String s : parts ) {
                int i = Integer.parseInt( s );
                if ( (i < 0) || (i > 255) ) {
                    return false;
                }
            }
            // split drops trailing empty strings, so "1.2.3.4." still gives four valid parts; this
            // check is what rejects it.
            if (IP.endsWith(".")) {
                return false;
            }
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

    // Getters and setters
    public String getOldHash() {
        return oldHash;
    }

    public void setOldHash(String newHash) {
        this.oldHash = newHash;
    }

    public ArrayList<String> getCache() {
        return cache;
    }
}
