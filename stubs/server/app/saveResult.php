<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. Stores a diagnosis and returns advice. ans1 skin 0-3, ans2 sensitive 1/0, ans3 environment 0-3,
// ans4..ans8 sleep/drink/sweetmeat/strain/cigarette 1/0.
$uid = param('user_id');
$u = ctype_digit($uid) ? q('SELECT * FROM users WHERE id = ?', [$uid])->fetch() : null;
$u = $u ?: find_user(param('username'), param('logintype'));  // null for a guest

$ans = [];
for ($i = 1; $i <= 8; $i++) {
    $v = param("ans$i");
    $ans[$i] = ($v === 'true') ? 1 : (ctype_digit($v) ? (int)$v : 0);
}
$zone = (int)param('zone_id');

q('INSERT INTO results (user_id, username, logintype, zone_id, ans1, ans2, ans3, ans4, ans5, ans6, ans7, ans8, result_pic)
   VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
    array_merge([$u['id'] ?? null, param('username'), param('logintype'), $zone], array_values($ans), [param('resultPic')]));

function advice(string $kind, ?string $code): array {
    if ($code === null) return ['', ''];
    $a = q('SELECT title, text FROM advice WHERE kind = ? AND code = ?', [$kind, $code])->fetch();
    return $a ? [$a['title'], $a['text']] : ['', ''];
}

// Age band from birthdate yyyy/MM/dd or yyyy-MM-dd (Buddhist-era years accepted).
$ageCode = null;
if ($u && preg_match('#^(\d{4})[/-](\d{1,2})[/-](\d{1,2})#', (string)$u['birthdate'], $m)) {
    $y = (int)$m[1] > 2400 ? (int)$m[1] - 543 : (int)$m[1];
    if (checkdate((int)$m[2], (int)$m[3], $y)) {
        $age = (new DateTime(sprintf('%04d-%02d-%02d', $y, $m[2], $m[3])))->diff(new DateTime('today'))->y;
        $ageCode = $age < 20 ? 'u20' : ($age < 30 ? '20s' : '30p');
    }
}
$genders = ['ชาย' => 'male', 'หญิง' => 'female', 'male' => 'male', 'female' => 'female'];
$genderCode = $u ? ($genders[strtolower(trim((string)$u['gender']))] ?? null) : null;

$r = ['zone-text' => (string)q('SELECT text FROM zones WHERE id = ?', [$zone])->fetchColumn()];
[$r['age'], $r['age-text']] = advice('age', $ageCode);
[$r['gender'], $r['gender-text']] = advice('gender', $genderCode);
[$r['skin'], $r['skin-text']] = advice('skin', (string)$ans[1]);
if ($ans[2] == 1 && $r['skin'] !== '') $r['skin-text'] .= ' ' . advice('sensitive', '1')[1];
[$r['enviroment'], $r['enviroment-text']] = advice('env', (string)$ans[3]);
foreach (['sleep' => 4, 'drink' => 5, 'sweetmeat' => 6, 'strain' => 7, 'cigarette' => 8] as $k => $i) {
    [$r[$k], $r["$k-text"]] = advice($k, $ans[$i] == 1 ? '1' : null);
}

// Products for this skin type: pic (phones) = thumbnail, pic1 (tablets) = pic.
foreach (['product-id', 'title', 'pic', 'pic1'] as $k) $r[$k] = [];
foreach (q('SELECT id, title, thumbnail, pic FROM products WHERE skin_type = ? ORDER BY id', [$ans[1]]) as $p) {
    $r['product-id'][] = (string)$p['id'];
    $r['title'][] = $p['title'];
    $r['pic'][] = $p['thumbnail'];
    $r['pic1'][] = $p['pic'];
}
reply(['code' => 200, 'message' => 'Your result has been saved', 'result' => $r]);
