/*
 * Runs a console client over a RestDb. It registers a listener, then reads commands from standard
 * input until exit, stop or end of input. The root command changes the database root, and extract
 * passes the rest of the line to RestDb.extract. Results come back through the listener, which
 * prints insert results and ordinary extract results. For an extract whose transaction id matches
 * transactionScore, it builds a kill score table instead. The static transaction fields are shared
 * state that the listener reads.
 */
package com.jaltalin.util.file.db.rest.client;

import com.jaltalin.util.DateTimeUtil;
import com.jaltalin.util.file.db.rest.RestDb;
import com.jaltalin.util.file.db.rest.RestDbResource;
import com.jaltalin.util.file.db.rest.TransactionResultExtract;
import com.jaltalin.util.file.db.rest.TransactionResultInsert;
import com.jaltalin.util.pattern.IPublishedResult;
import com.jaltalin.util.pattern.IPublisher;
import com.jaltalin.util.pattern.ISubscriber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Database access via REST service
 * 
 */
public class DbRestClient {

    /**
     * These are transaction ids that the listener compares extract results against. Each starts at
     * -1, and only transactionScore is read here, so the score table is built only for an extract
     * result whose id equals its current value.
     */
    static long transactionScore = -1;
    static long transactionKills = -1;
    static long transactionDeaths = -1;
    static long transactionBails = -1;
    static long transactionlandings = -1;
    static long transactionMissions = -1;
    static long transactionTime = -1;
    
    /**
     * Bracketed timestamp prefixed to the client's status lines.
     */
    static String time() {
        return "[" + DateTimeUtil.now() + "]";
    }

    public static void main(String[] args) {

        String myCurrentDir = System.getProperty("user.dir");
        RestDb restDb = new RestDb(myCurrentDir.trim());
        // Set before the startup messages print the root; the root command can replace it while
        // running.
        restDb.setDbRoot("c:/rdb");

        System.out.println(time() + "DbRestClient started");
        System.out.println(time() + "Current directory is " + restDb.getDbRoot());

        /**
         * listen to transactions
         */
        restDb.addSubscriber(new ISubscriber() {
            @Override
            public void notify(IPublisher publisher, IPublishedResult result) {

                int i = 0;
                if (result instanceof TransactionResultInsert) {
                    TransactionResultInsert tr = (TransactionResultInsert) result;
                    System.out.println(tr.getMessage());
                    for (i = 0; i < tr.getResources().size(); i++) {
                        System.out.println(tr.getResources().get(i).toString());
                    }
                }

                if (result instanceof TransactionResultExtract) {
                    TransactionResultExtract tr = (TransactionResultExtract) result;
                                        
                    if(tr.getTransaction() == transactionScore){
                        
                        ArrayList<PairStringInt> scoreList = new ArrayList();
                        HashMap<String, PairStringInt> scores = new HashMap();
                        
                        Date thisDate = DateTimeUtil.nowDate();
                        
                        long start = System.currentTimeMillis();
                        // Walks resources from the last index to the first, so a victim loses a
                        // point only if a row at a higher index already gave them an entry.
                        for (i = tr.getResources().size() - 1; i >= 0; i --) {
                            String row = tr.getResources().get(i).getString();
                                                        
                            Date date = DateTimeUtil.parseDate(tr.getResources().get(i).getTime());                                                        
                            // Stops once a row is at least seven days older than now and three or
                            // more distinct players have scores. While fewer than three players
                            // are known, older rows keep being read.
                            if((DateTimeUtil.daysBetween(date, thisDate)>= 7) && scores.keySet().size() >= 3) break;
                            
                            if (row.contains("[KILL]")) {                                                        
                                String[] sv = row.split(";;");
                                // Only rows that split into exactly three fields (marker, killer,
                                // victim) count. For example, "[KILL];;A;;B" adds 1 to A and takes
                                // 1 from B if B already has an entry.
                                if(sv.length == 3){
                                    
                                    String killerName = sv[1];
                                    String victimName = sv[2];
                                    
                                    if(scores.containsKey(killerName)){
                                        scores.get(killerName).add(1);
                                    }else{
                                        scores.put(killerName, new PairStringInt(killerName, 1));
                                    }
                                    
                                    if(scores.containsKey(victimName)){
                                        scores.get(victimName).add(-1);
                                        // Clamps the victim at zero: B at 0 after a death stays 0
                                        // instead of dropping to -1.
                                        scores.get(victimName).min(0);
                                    }
                                }
                            }
                        }
                        
                        scoreList = new ArrayList(scores.values());
                        
                        // Sorts descending by value; ties keep HashMap iteration order, which is
                        // unspecified.
                        Collections.sort(scoreList, new PairStringIntComparator());
                        
                        for (PairStringInt pair : scoreList) {
                            System.out.println(pair.toString());
                        }
                        long stop = System.currentTimeMillis();
                        System.out.println("calulated in " + (stop-start) + " millis");
                        
                    }else{
                        System.out.println(tr.getMessage());
                        for (i = 0; i < tr.getResources().size(); i++) {
                            System.out.println(tr.getResources().get(i).toString());
                        }                        
                    }
                }
            }
        });

        boolean waitForServerCommand = true;
        
        //  open up standard input
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        
        while (waitForServerCommand) {
            String cmdLine = "";
            // An IOException leaves cmdLine empty, so the loop treats it like a blank line and
            // reads again.
            try {
                String line = stdin.readLine();
                // end of input behaves like "exit"
                cmdLine = line == null ? "exit" : line.trim();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (cmdLine.equals("exit") || cmdLine.equals("stop")) {
                waitForServerCommand = false;
                
            }else if (cmdLine.startsWith("root")) {
                // Strips the four-character prefix and trims, so "root d:/db" sets "d:/db". Any
                // line starting with root, such as "rootdir", also matches.
                int l = new String("root").length();
                String cmd = cmdLine.substring(l, cmdLine.length());
                restDb.setDbRoot(cmd.trim());
                System.out.println(time() + "Current directory is " + restDb.getDbRoot());

            }else if (cmdLine.startsWith("extract")) {
                int l = new String("extract").length();
                // The remainder is passed untrimmed, so "extract abc" hands " abc", with its
                // leading space, to RestDb.extract.
                String cmd = cmdLine.substring(l, cmdLine.length());
                restDb.extract(cmd);
                
            }else if(cmdLine.equals("")){
                // nada
                
            }else{
                System.out.println(time() + "Unknown command " + cmdLine);
            }
        }

        System.out.println(time() + "DbRestClient stopped");
    }
}
