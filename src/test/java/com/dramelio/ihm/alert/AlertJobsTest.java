/*
 * Tests the alert detail screen reached from the live feed, the agenda, the press review and Mes
 * alertes: its links, audio play and stop, podcast and replay, reminders, thanks, comments,
 * reports, sharing, verbatim and press articles. Each test logs in, navigates with inherited
 * steps, acts on the screen, and then checks both the UI (dialog texts, toasts, started intents)
 * and the backend records the action leaves (engagements, thanks, reports, comments, read marks).
 * The helpers read backend alerts, scheduled alarms and media streams through Robolectric shadows,
 * and grant the calendar permission.
 */
package com.dramelio.ihm.alert;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.dramelio.dramelio.R;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;
import com.dramelio.ihm.verbatims.VerbatimDetailFragment;
import com.dramelio.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import replacement.backend.BackendState;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.dramelio.FeedSteps.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One media or press alert, opened from A l'antenne, the agenda, the press review, Mes alertes and AlertPlace. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest extends AlertSteps {

	/**
	 * Returns the first alert for that star on that media. get() throws NoSuchElementException
	 * when none matches, which fails the test.
	 */
	static BackendState.Alert alertOf(int star, int media) {
		return backend.state().alerts().stream().filter(a -> a.starId() == star && a.mediaId() == media).findFirst().get();
	}

	/**
	 * Reads the alarms scheduled through the activity's AlarmManager via its Robolectric shadow,
	 * to check in-app reminders.
	 */
	static List<ShadowAlarmManager.ScheduledAlarm> alarms(NavigationActivity nav) {
		return shadowOf((AlarmManager) nav.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static void stream(NavigationActivity nav, String url) {
		// Registers the URL with ShadowMediaPlayer as a 600000 ms (ten-minute) source with no
		// preparation delay, so a player created for it can prepare; an unregistered URL takes the
		// null branch shown in playBranches.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(nav, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	static void grantCalendar(NavigationActivity nav) {
		// Asserts that the last permission request used the calendar request code, then grants
		// READ_CALENDAR and calls the result callback by hand with 0, the granted value, so the
		// screen goes on as after a user grant.
		assertEquals(NavigationActivity.PERMISSION_CALENDAR, shadowOf(nav).getLastRequestedPermission().requestCode);
		shadowOf(nav.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
		nav.onRequestPermissionsResult(NavigationActivity.PERMISSION_CALENDAR, new String[] {Manifest.permission.READ_CALENDAR}, new int[] {0});
		idle();
	}

	@Test
	public void viewMediaAlertWithItsLinks() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Mes alertes");
		tapRow(nav, "DJ Oscar en interview");
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
		// For tomorrow's alert the screen lists programme, media, day and time, then the action
		// row and the poster.
		assertTrue(screen(nav).startsWith("Le 20 heures|sur Télé Nation|Demain\n20:00|Rappel|Partager|Remercier\nlea_pro|Signaler une fausse alerte"));
		tap(nav, R.id.alert_detail_infos);
		// The info dialog gives the poster, the posting time as dd/MM/yyyy à HH:mm, and how many
		// members the alert reached.
		assertTrue(dialogTexts().get(0).matches("Alerte postée par lea_pro\nle \\d\\d/\\d\\d/\\d{4} à \\d\\d:\\d\\d\ndiffusée à 2 membres"));
		tapLink("lea_pro");
		assertTrue(screen(nav).startsWith("Léa F."));
		back(nav);
		tap(nav, R.id.alert_detail_mark);
		// The mark dialog says the alert came because the member follows both the programme and
		// the star; the programme name is a link.
		assertEquals(List.of("DJ Oscar sur Télé Nation", "Vous avez reçu cette alerte car vous êtes abonné à Le 20 heures et à DJ Oscar"), dialogTexts());
		tapLink("Le 20 heures");
		assertTrue(currentFragment(nav) instanceof ProgramDetailFragment);
		back(nav);
		tap(nav, R.id.alert_detail_program);
		assertTrue(screen(nav).startsWith("Emission animée par Paul Berger diffusée sur Télé Nation"));
		back(nav);
		tap(nav, R.id.alert_detail_thumb_star);
		assertTrue(currentFragment(nav) instanceof StarDetailFragment);
		assertTrue(screen(nav).startsWith("DJ et producteur."));
		back(nav);
		tap(nav, R.id.alert_detail_program);
		// No assertion follows: the test passes as long as rotating with this screen open throws
		// nothing.
		tap(nav, R.id.program_button_alert);
		rotate(nav); // the programme's alerts are made again by the system
	}

	@Test
	public void listenToLiveRadioThenStop() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		AlertDetailFragment detail = (AlertDetailFragment) openFromAntenne(nav, "Hélène Marchand");
		// The play row reads "Ecouter" with the media name before playing and "Stop" while
		// playing.
		assertEquals("Ecouter\nOnde Libre", text(nav, R.id.alert_detail_see_media));
		stream(nav, "https://stream.example/onde-libre.mp3");
		tap(nav, R.id.alert_detail_ll_media);
		assertTrue(detail.isAudioPlaying());
		assertEquals("Stop\nOnde Libre", text(nav, R.id.alert_detail_see_media));
		tap(nav, R.id.alert_detail_ll_media);
		assertFalse(detail.isAudioPlaying());
		assertEquals("Ecouter\nOnde Libre", text(nav, R.id.alert_detail_see_media));
		int id = alertOf(1, 2).id();
		// Play and stop each record one engagement of type 12 for member 1 on this alert, hence a
		// count of 2.
		assertEquals(2, backend.state().engagements().stream().filter(e -> e.alert() == id && e.member() == 1 && e.type() == 12).count());
		// The private player is read by reflection before leaving, since the fragment is gone
		// afterwards; END means it was released.
		MediaPlayer player = ReflectionHelpers.getField(detail, "audioStreamer");
		back(nav); // the paused player is let go
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/** The play row's branches: a stream that cannot be prepared, a radio podcast, a TV replay in the viewer. */
	@Test
	public void playBranches() {
		NavigationActivity nav = login("martin", "martin");
		AlertDetailFragment detail = (AlertDetailFragment) openFromAntenne(nav, "Julien Moreau");
		tap(nav, R.id.alert_detail_ll_media); // no stream registered: MediaPlayer.create() gives null
		assertFalse(detail.isAudioPlaying());
		// Even with no player the label stays on "Ecouter", and the first engagement is still
		// recorded with type 12.
		assertEquals("Ecouter\nRadio Horizon", text(nav, R.id.alert_detail_see_media));
		assertEquals(12, backend.state().engagements().get(0).type());

		openDrawer(nav, "Agenda média");
		tapRow(nav, "Bernard Keller"); // aired this morning, audio replay
		assertEquals("Podcast", text(nav, R.id.alert_detail_see_media));
		stream(nav, "https://replay.example/onde-libre/keller.mp3");
		tap(nav, R.id.alert_detail_ll_media);
		assertEquals("Stop\nOnde Libre", text(nav, R.id.alert_detail_see_media));
		// The podcast play is the second engagement, with type 13 on alertOf(2, 2).
		assertEquals(List.of(alertOf(2, 2).id(), 13), List.of(backend.state().engagements().get(1).alert(), backend.state().engagements().get(1).type()));

		openDrawer(nav, "Mes alertes");
		tapRow(nav, "Hélène Marchand en interview"); // yesterday's TV news, video replay
		assertEquals("Replay", text(nav, R.id.alert_detail_see_media));
		tap(nav, R.id.alert_detail_ll_media);
		// A TV replay is not played in the app; the viewer opens its replay URL.
		assertEquals("https://replay.example/tele-nation/20h", viewerUrl(nav));
	}

	@Test // by hand, in the calendar chosen in the settings (after READ_CALENDAR), automatic offer off
	public void reminderByHandInTheCalendar() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Paramètres");
		tap(nav, R.id.detail_account_recall);
		// Chooses the calendar, grants the permission that choice requests, and turns the
		// automatic offer off.
		tap(nav, R.id.recall_type_calendar);
		grantCalendar(nav);
		tap(nav, R.id.recall_automatic_never);
		openLastAlertOf(nav, "Victor Delmas");
		// Counting the dialogs first lets dialogsAfter prove that leaving the alert opens none.
		int shown = dialogCount();
		back(nav);
		assertEquals(List.of(), dialogsAfter(shown));

		openLastAlertOf(nav, "Victor Delmas");
		tap(nav, R.id.alert_detail_rappel);
		Intent event = nextStarted();
		assertEquals(List.of(Intent.ACTION_EDIT, CalendarContract.Events.CONTENT_URI), List.of(event.getAction(), event.getData()));
		// The event must begin at the alert start in epoch ms, end 3600000 ms (one hour) later,
		// remind 5 minutes before, and carry the star as title and the media as location.
		long start = millis(alertOf(8, 5).start());
		assertEquals(List.of(start, start + 3600000, 5, "Victor Delmas", "Canal Est"), List.of(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0),
				event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0), event.getIntExtra(CalendarContract.Reminders.MINUTES, 0),
				event.getStringExtra(CalendarContract.Events.TITLE), event.getStringExtra(CalendarContract.Events.EVENT_LOCATION)));
	}

	@Test // the offer when leaving an unread alert, with the default settings (ask, in-app alarm)
	public void reminderOfferedOnLeaving() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openLastAlertOf(nav, "Victor Delmas");
		back(nav);
		// With the default settings, leaving an unread alert asks a yes or no question.
		assertEquals(List.of("Recevoir un rappel ?", "Vous serez prévenu quelques minutes avant le début de l'émission.", "Non merci", "Oui"), dialogTexts());
		press(BUTTON_POSITIVE);
		assertEquals("Rappel enregistré : vous serez prévenu avant le début de l'émission.", latestToast());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(nav).get(0);
		BackendState.Alert alert = alertOf(8, 5);
		// The alarm fires at the alert's start time itself.
		assertEquals(millis(alert.start()), alarm.getTriggerAtMs());
		Intent recall = shadowOf(alarm.operation).getSavedIntent();
		// The alarm's saved intent carries the in-app recall action, the notice text and the alert
		// id.
		assertEquals(List.of("com.dramelio.internrecall", "Victor Delmas maintenant sur Canal Est", alert.id()),
				List.of(recall.getAction(), recall.getStringExtra(Constants.ALERT_DESC_EXTRA_INTENT), recall.getIntExtra(Constants.ALERT_ID_EXTRA_INTENT, 0)));
	}

	/** Recall rules: the "ask" popup and its calendar permission, a start already past, no offer after a recall by hand or for a started broadcast. */
	@Test
	public void reminderChoicesAndGates() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Paramètres");
		tap(nav, R.id.detail_account_recall);
		tap(nav, R.id.recall_type_ask);
		openLastAlertOf(nav, "Victor Delmas");
		// In ask mode the recall button opens a popup offering an in-app alarm or the calendar.
		tap(nav, R.id.alert_detail_rappel);
		Dialog popup = shownDialog();
		assertEquals(List.of("Comment voulez-vous être prévenu ?", "Rappel dans onAir", "Ajouter à mon agenda", "ANNULER"), dialogTexts());
		click(popup.findViewById(R.id.alert_recall_popup_rdvcalen));
		// Without READ_CALENDAR, the calendar choice first shows an explanation dialog; confirming
		// it keeps the popup open until the permission is granted.
		assertEquals("Calendrier", dialogTexts().get(0));
		press(BUTTON_POSITIVE);
		assertTrue(popup.isShowing());
		grantCalendar(nav);
		assertEquals(Intent.ACTION_EDIT, nextStarted().getAction());
		assertFalse(popup.isShowing());
		int shown = dialogCount();
		back(nav); // a recall was made by hand
		assertEquals(List.of(), dialogsAfter(shown));

		openDrawer(nav, "A l'antenne");
		openFromAntenne(nav, "Hélène Marchand"); // started a few minutes ago
		tap(nav, R.id.alert_detail_rappel);
		// The in-app choice on a broadcast that has started shows an error and schedules no alarm.
		click(shownDialog().findViewById(R.id.alert_recall_popup_rdvinapp));
		assertEquals(List.of("Rappel impossible", "L'émission a déjà commencé : aucun rappel ne peut être programmé.", "OK"), dialogTexts());
		assertTrue(alarms(nav).isEmpty());
		press(BUTTON_POSITIVE);
		shown = dialogCount();
		back(nav); // unread, but started already
		assertEquals(List.of(), dialogsAfter(shown));

		openDrawer(nav, "Mes alertes");
		tapRow(nav, "DJ Oscar en interview"); // unread, tomorrow: the popup with a question on leaving
		back(nav);
		// Leaving an unread alert for tomorrow offers the popup under a question title. The
		// calendar choice then starts the editor at once, because the permission was granted
		// earlier in this test.
		assertEquals(List.of("Recevoir un rappel en début d'émission ?", "Rappel dans onAir", "Ajouter à mon agenda", "ANNULER"), dialogTexts());
		click(shownDialog().findViewById(R.id.alert_recall_popup_rdvcalen));
		assertEquals(Intent.ACTION_EDIT, nextStarted().getAction());
	}

	@Test
	public void thankThePoster() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openFromAntenne(nav, "Julien Moreau");
		back(nav); // the screen left no longer reacts to a thanks
		Fragment detail = openFromAntenne(nav, "Hélène Marchand");
		// The thanks dialog takes a message; sending it shows a toast, and the action row then
		// shows a "Voir (1)" count.
		tap(nav, R.id.alert_detail_thank);
		((EditText) shownDialog().findViewById(R.id.thank_edit)).setText("Merci Martin !");
		click(shownDialog().findViewById(R.id.thank_button));
		assertEquals("Remerciement envoyé", latestToast());
		assertTrue(texts(detail), texts(detail).contains("Ecouter\nOnde Libre|Rappel|Partager|Remercier\nmartin|Voir (1)"));
		// The newest stored thanks holds the alert, member 1 and the typed text.
		BackendState.Thanks t = backend.state().thanks().get(backend.state().thanks().size() - 1);
		assertEquals(List.of(alertOf(1, 2).id(), 1, "Merci Martin !"), List.of(t.alert(), t.member(), t.text()));
		// A second thanks for the same alert is refused with a toast and the dialog stays open.
		tap(nav, R.id.alert_detail_thank);
		click(shownDialog().findViewById(R.id.thank_button));
		assertEquals("Vous avez déjà remercié pour cette alerte.", latestToast());
		assertTrue(shownDialog().isShowing());
	}

	@Test
	public void seeWhoThanked() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Mes alertes");
		// The sent tab lists the alerts this member posted.
		tap(nav, R.id.sent_button);
		tapRow(nav, "Hélène Marchand en interview");
		tap(nav, R.id.alert_detail_thank_number);
		Fragment list = currentFragment(nav);
		assertTrue(list instanceof ThankListFragment);
		// The thanks list fills asynchronously, so the test waits until its single row shows both
		// texts.
		waitFor(() -> visibleTexts(list.getView()).size() == 2);
		assertTrue(texts(list), texts(list).matches("martin - le \\d\\d/\\d\\d/\\d{4} à \\d\\d:\\d\\d\\|Merci pour l'alerte !"));
		tapRow(nav, "martin");
		assertTrue(currentFragment(nav) instanceof MemberDetailFragment);
		assertTrue(screen(nav).startsWith("Martin D."));
	}

	@Test
	public void commentMyOwnAlert() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment detail = openLastAlertOf(nav, "Sophie Lambert");
		// On one's own alert the thank button reads "Commenter" and opens a comment dialog
		// instead.
		assertEquals("Commenter", text(nav, R.id.alert_detail_thank));
		tap(nav, R.id.alert_detail_thank);
		Dialog com = shownDialog();
		((ClipboardManager) nav.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "Elle présente son émission."));
		// The paste button copies the clipboard's plain text into the comment field.
		click(com.findViewById(R.id.dialog_com_coller));
		assertEquals("Elle présente son émission.", ((EditText) com.findViewById(R.id.dialog_com_et)).getText().toString());
		click(com.findViewById(R.id.dialog_com_envoyer));
		assertEquals("Votre commentaire a été envoyé", latestToast());
		// The comment is saved on the backend alert and the screen stays on the detail.
		assertEquals("Elle présente son émission.", alertOf(7, 7).comment());
		assertTrue(currentFragment(nav) == detail);
		// the server no longer has the alert: its error, and the comment shown stays
		synchronized (backend.state()) {
			// Deleting the alert makes the next send fail. The toast shows the server's error, and
			// the comment held by the fragment is not replaced.
			held("alerts").remove(alertOf(7, 7).id());
		}
		tap(nav, R.id.alert_detail_thank);
		((EditText) shownDialog().findViewById(R.id.dialog_com_et)).setText("Autre commentaire");
		click(shownDialog().findViewById(R.id.dialog_com_envoyer));
		assertEquals("Alerte inconnue.", latestToast());
		assertEquals("Elle présente son émission.", ((AlertDetailFragment) detail).getAlert().getComment());
	}

	@Test
	public void reportFalseAlert() {
		NavigationActivity nav = login("martin", "martin");
		openFromAntenne(nav, "Julien Moreau");
		tap(nav, R.id.alert_detail_signal);
		assertEquals(List.of("Signaler une fausse alerte", "Voulez-vous vraiment signaler cette alerte comme fausse ?", "Non", "Oui"), dialogTexts());
		press(BUTTON_POSITIVE);
		assertEquals("Merci, votre signalement a été envoyé.", latestToast());
		// Confirming stores one report holding the alert, reporter 2 and poster 1.
		BackendState.Report report = backend.state().reports().get(0);
		assertEquals(List.of(alertOf(6, 1).id(), 2, 1), List.of(report.alert(), report.reporter(), report.poster()));
		// A second report of the same alert is refused and no report is added.
		tap(nav, R.id.alert_detail_signal);
		press(BUTTON_POSITIVE);
		assertEquals("Vous avez déjà signalé cette alerte.", latestToast());
		assertEquals(1, backend.state().reports().size());
	}

	@Test
	public void shareAnAlert() {
		NavigationActivity nav = login("martin", "martin");
		openFromAntenne(nav, "Julien Moreau");
		tap(nav, R.id.alert_detail_share);
		Intent chooser = nextStarted();
		// Sharing goes through a chooser titled "Partager" that wraps an ACTION_SEND with subject
		// "onAir". Its text names the star, the media, the date and the time.
		assertEquals(List.of(Intent.ACTION_CHOOSER, "Partager"), List.of(chooser.getAction(), chooser.getStringExtra(Intent.EXTRA_TITLE)));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(List.of(Intent.ACTION_SEND, "onAir"), List.of(send.getAction(), send.getStringExtra(Intent.EXTRA_SUBJECT)));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
				.matches("Je viens de l'apprendre grâce à onAir: Julien Moreau sera en interview sur Radio Horizon le \\S+ \\d+ \\S+ à \\d\\d:\\d\\d\\."));
	}

	@Test
	public void readTheVerbatim() {
		NavigationActivity nav = login("martin", "martin");
		openDrawer(nav, "Mes alertes");
		tapRow(nav, "Hélène Marchand en interview");
		// The detail screen shows the verbatim quote under "A retenir".
		assertTrue(screen(nav).contains("A retenir|« La réforme sera votée avant l'été. »"));
		tap(nav, R.id.alert_detail_verbatim);
		assertTrue(currentFragment(nav) instanceof VerbatimDetailFragment);
		assertEquals("Hélène Marchand sur Télé Nation", screen(nav));
		// The verbatim is loaded into the WebView, wrapped in html and body tags and a justified
		// paragraph.
		assertEquals("<html><body><p align=\"justify\"><p>« La réforme sera votée avant l'été. »</p></p></body></html>",
				shadowOf((WebView) nav.findViewById(R.id.verbatim_content)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void readAPressArticleAlert() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Revue de Presse");
		tapRow(nav, "Nadia Caron, la voix de l'été");
		assertTrue(currentFragment(nav) instanceof AlertPresseFragment);
		// A press alert opens its own screen with the publication, the date, the title and its
		// actions, and the toolbar shows the star.
		assertTrue(screen(nav).matches("sur Culture Hebdo\\|Publié le \\d\\d \\S+ \\d{4}\\|Nadia Caron, la voix de l'été\\|Partager\\|Lire l'article"));
		assertEquals("Nadia Caron", nav.getStarTitle());
		tap(nav, R.id.read_article);
		assertEquals("https://news.example/culture/nadia-caron", viewerUrl(nav));
		// Reading the article records an engagement of type 11 for member 1.
		assertEquals(List.of(1, 11), List.of(backend.state().engagements().get(0).member(), backend.state().engagements().get(0).type()));
		back(nav);
		tap(nav, R.id.alert_detail_infos);
		assertTrue(dialogTexts().get(0).matches("Alerte postée par sentinelle\nle \\d\\d/\\d\\d/\\d{4} à \\d\\d:\\d\\d\ndiffusée à 1 membres"));
		tap(nav, R.id.alert_detail_share);
		// The press share text names the star and the publication and ends with the article link.
		assertEquals("Grâce à l’app gratuite onAir, j’ai découvert un article sur Nadia Caron à lire dans Culture Hebdo. https://news.example/culture/nadia-caron",
				((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}
}
